/*
 * Requests a list of matches and delivers it to the caller as a List of PartidaData. getList saves
 * the callback, then runs AsyncOperation with an empty parameter table and this repository as
 * listener. onSucces parses the reply and calls back through the saved field. onError only defers
 * to MainRepository.
 */
package repository.lastgames;

import android.app.Activity;

import com.google.gson.Gson;

import data.PartidaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

public class LastGamesRepository extends MainRepository {

    public LastGamesRepository() {

    }
    private final int OP_GET_JOGOS = 0;

    public LastGamesRepository(Activity context) {
        this.context = context;
    }

    private AsyncResponse asyncResponse;
    public interface AsyncResponse {
        void onResponseError(String message);
        void onResponseSucces(List<PartidaData> obj);
        void onResponseMessage(String message);
    }


    public void getList(AsyncResponse response) {
        this.asyncResponse = response;
        this.getList();
    }

    private void getList() {
        // Sent empty because this request takes no parameters, unlike the next-games request,
        // which adds "home".
        Hashtable<String, Object> params = new Hashtable<>();

        AsyncOperation asyncOperation = new AsyncOperation(context, 125, OP_GET_JOGOS, this);
        asyncOperation.execute(params);
    }

    @Override
    public void onSucces(int idRequest, int request, JSONObject response) {
        super.onSucces(idRequest, request, response);

        try {

            // The base handler has already seen the reply. Replies with another idRequest, or
            // without "Object", go no further.
            if (idRequest == OP_GET_JOGOS && response.has("Object")) {
                Gson gson = new Gson();
                JSONObject obj = response.getJSONObject("Object");
                PartidaData[] partidasData = gson.fromJson(obj.getString("itens"), PartidaData[].class);
                // A null parse ends without any callback. An empty "itens" array still reaches
                // onResponseSucces, as an empty list.
                if (partidasData != null) {
                    List<PartidaData> list = new ArrayList<>(Arrays.asList(partidasData));
                    asyncResponse.onResponseSucces(list);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int idRequest, int request, JSONObject response) {
        super.onError(idRequest, request, response);
    }
}
