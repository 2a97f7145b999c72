/*
 * Requests one page of badges through AsyncOperation and passes the parsed list to the listener
 * stored by the public getBadges. MainRepository routes each reply to onSucces or onError. Here,
 * onSucces reads Object.itens into a list with Gson, while onError reports one fixed text whatever
 * the code.
 */
package repository.badges;

import android.app.Activity;

import com.google.gson.Gson;

import data.BadgeData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

/**
 * Fetches the user's badges one page at a time.
 */
public class BadgeRepository extends MainRepository {

    /**
     * This op id is handed to AsyncOperation and comes back as idRequest, which is how onSucces
     * recognises the reply.
     */
    private final int OP_GET_BADGES = 0;

    private AsyncResponse asyncResponse;

    public BadgeRepository(Activity context) {
        this.context = context;
    }

    public interface AsyncResponse {
        void onResponseSucces(List<BadgeData> list);
        void onResponseError(String message);
        void onResponseMessage(String message);
    }

    /**
     * The listener is kept on the instance, so a later call replaces it for replies still pending.
     */
    public void getBadges(int page, AsyncResponse response) {
        this.asyncResponse = response;
        this.getBadges(page);
    }

    private void getBadges(int page) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("page", page);
        // The repository itself is the reply callback, so the answer comes back through
        // MainRepository's CallHandler.
        AsyncOperation asyncOperation = new AsyncOperation(context, 122, OP_GET_BADGES, this);
        asyncOperation.execute(params);
    }

    @Override
    public void onSucces(int idRequest, int request, JSONObject response) {
        super.onSucces(idRequest, request, response);

        if (idRequest == OP_GET_BADGES) {
            // A page without "Object", "itens" or items ends the list: it is passed on as null.
            List<BadgeData> list = null;
            try {
                if (response.has("Object")) {
                    JSONObject obj = response.getJSONObject("Object");
                    // itens is taken as JSON text and parsed by Gson into an array; for example,
                    // two badge objects give a list of two items.
                    BadgeData[] badges = new Gson().fromJson(obj.getString("itens"), BadgeData[].class);
                    if (badges != null && badges.length > 0) {
                        list = new ArrayList<>(Arrays.asList(badges));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This is reached after a JSONException too, so in that case the listener gets null
            // rather than nothing.
            asyncResponse.onResponseSucces(list);
        }
    }

    @Override
    public void onError(int idRequest, int request, JSONObject response) {
        super.onError(idRequest, request, response);
        asyncResponse.onResponseError("Erro ao obter badges");
    }
}
