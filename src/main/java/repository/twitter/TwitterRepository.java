/*
 * Requests a number of tweets through an AsyncOperation and returns them as TweetResultData
 * objects to a caller-supplied AsyncResponse. The count comes from the constructor, defaulting to
 * 20, and is sent as the "home" parameter. getTwetters stores the callback in a field and starts
 * the request with this repository as listener. onSucces decodes the "items" array inside
 * "Object", and every failure path, including onError, ends in a fixed error message.
 */
package repository.twitter;

import android.app.Activity;

import com.google.gson.Gson;

import data.TweetResultData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

public class TwitterRepository extends MainRepository {

    AsyncResponse asyncResponse;

    private final int OP_GET_TWITTER = 0;
    /**
     * How many tweets to ask for; it is only changed through the two-argument constructor.
     */
    private int quanty = 20;

    public TwitterRepository(Activity context) {
        super();
        this.context = context;
    }

    public TwitterRepository(Activity context, int quanty) {
        super();
        this.context = context;
        this.quanty = quanty;
    }

    public void getTwetters(AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        getTwetters();
    }

    private void getTwetters(){
        Hashtable hash = new Hashtable();
        // The count travels under the "home" key; for example, new TwitterRepository(activity, 5)
        // sends {"home": 5}.
        hash.put("home", this.quanty);
        AsyncOperation o = new AsyncOperation(this.context, 148, OP_GET_TWITTER, this);
        o.execute(hash);
    }

    @Override
    public void onSucces(int op, int code, JSONObject response) {
        super.onSucces(op, code, response);
        switch (op) {
            case OP_GET_TWITTER:
                if (response.has("Object")) {
                    try {
                        JSONObject o = response.getJSONObject("Object");
                        Gson gson = new Gson();
                        // An empty array or a JSON null goes to the error branch, so callers never
                        // get an empty list as success.
                        TweetResultData[] arr = gson.fromJson(o.getString("items"), TweetResultData[].class);
                        if(arr != null && arr.length > 0){
                            List<TweetResultData> list = new ArrayList<>(Arrays.asList(arr));
                            asyncResponse.onResponseSucces(list);
                        }else{
                            asyncResponse.onResponseError("Não tem Twitter");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        asyncResponse.onResponseError("Erro ao obter twets");
                    }
                }else {
                    asyncResponse.onResponseError("Erro ao obter twets");
                }
                break;
        }
    }

    @Override
    public void onError(int op, int code, JSONObject response) {
        super.onError(op, code, response);
        // Runs after the base class handling, and turns any failure into the same message used for
        // a malformed reply.
        asyncResponse.onResponseError("Erro ao obter twets");
    }

    public interface AsyncResponse {
        void onResponseSucces(List<TweetResultData> list);
        void onResponseError(String errorMesage);
        void onResponseMessage(String message);
    }

}
