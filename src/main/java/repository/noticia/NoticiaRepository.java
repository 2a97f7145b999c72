/*
 * Fetches news items for a home value and returns them as a list of BannerData. getNoticias keeps
 * the callback in a field and sends home as the only parameter through AsyncOperation. onSucces
 * decodes the "itens" string inside the "Object" reply with Gson and passes the list on. onError
 * defers to MainRepository.
 */
package repository.noticia;

import android.app.Activity;

import com.google.gson.Gson;

import data.BannerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

public class NoticiaRepository extends MainRepository {
    public NoticiaRepository() {

    }
    /**
     * Compared with idRequest in onSucces. Replies with other ids get no callback.
     */
    private final int OP_GET_NOTICIA = 0;

    public NoticiaRepository(Activity context) {
        this.context = context;
    }

    private AsyncResponse asyncResponse;
    public interface AsyncResponse {
        void onResponseError(String message);
        void onResponseSucces(List<BannerData>obj);
        void onResponseMessage(String message);
    }

    public void getNoticias(int home, AsyncResponse response) {
        this.asyncResponse = response;
        this.getNoticias(home);
    }

    private void getNoticias(int home) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("home", home);
        AsyncOperation asyncOperation = new AsyncOperation(context, 124, OP_GET_NOTICIA, this);
        asyncOperation.execute(params);
    }

    @Override
    public void onSucces(int idRequest, int request, JSONObject response) {
        super.onSucces(idRequest, request, response);

        try {

            if (idRequest == OP_GET_NOTICIA && response.has("Object")) {
                Gson gson = new Gson();
                JSONObject obj = response.getJSONObject("Object");
                BannerData[] banner = gson.fromJson(obj.getString("itens"), BannerData[].class);
                // Unlike the next-games handler, an empty array is passed on as an empty list
                // rather than as a message. Only a null parse is dropped.
                if (banner != null) {
                    List<BannerData> list = new ArrayList<>(Arrays.asList(banner));
                    asyncResponse.onResponseSucces(list);
                }
            }

        } catch (JSONException e) {
            // A non-object "Object" or a missing "itens" throws and ends here, where it is only
            // printed, so the caller is never called back.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int idRequest, int request, JSONObject response) {
        super.onError(idRequest, request, response);
    }
}
