/*
 * Loads upcoming matches for a given home value and returns them, with a hide flag, in a
 * NextGameModel. getList stores the callback, puts home into the parameter table and starts
 * AsyncOperation with this repository as listener. onSucces then picks one of two callbacks: a
 * model when at least one match came back, or the message "Sem Jogos" otherwise.
 */
package repository.nextgames;

import android.app.Activity;

import com.google.gson.Gson;

import data.PartidaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import models.nextgames.NextGameModel;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

public class NextGamesRepository extends MainRepository {

    public NextGamesRepository() {

    }
    private final int OP_GET_JOGOS = 0;

    public NextGamesRepository(Activity context) {
        this.context = context;
    }

    private AsyncResponse asyncResponse;
    public interface AsyncResponse {
        void onResponseError(String message);
        void onResponseSucces(NextGameModel obj);
        void onResponseMessage(String message);
    }


    public void getList(int home, AsyncResponse response) {
        this.asyncResponse = response;
        this.getList(home);
    }

    private void getList(int home) {
        Hashtable<String, Object> params = new Hashtable<>();
        // Hashtable rejects null values, but home is a primitive int, so boxing always gives a
        // value.
        params.put("home", home);
        AsyncOperation asyncOperation = new AsyncOperation(context, 126, OP_GET_JOGOS, this);
        asyncOperation.execute(params);
    }

    @Override
    public void onSucces(int idRequest, int request, JSONObject response) {
        super.onSucces(idRequest, request, response);

        try {

            if (idRequest == OP_GET_JOGOS && response.has("Object")) {
                Gson gson = new Gson();
                JSONObject obj = response.getJSONObject("Object");
                PartidaData[] partidasData = gson.fromJson(obj.getString("itens"), PartidaData[].class);
                // Defaults to 0 when the reply has no "hide" key. If the key holds a non-numeric
                // value, getInt throws, and control ends in the catch with no callback.
                int hide = 0;
                if (obj.has("hide")) {
                    hide = obj.getInt("hide");
                }
                // For example, "itens" of [] parses to a zero-length array, so the else branch
                // sends "Sem Jogos" rather than an empty model.
                if (partidasData != null && partidasData.length > 0) {
                    List<PartidaData> list = new ArrayList<>(Arrays.asList(partidasData));
                    asyncResponse.onResponseSucces(new NextGameModel(hide, list));
                } else {
                    asyncResponse.onResponseMessage("Sem Jogos");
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
