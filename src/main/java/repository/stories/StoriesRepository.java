/*
 * Fetches a list of InstagramData items through an AsyncOperation and hands them to a
 * caller-supplied AsyncResponse. The public getStories keeps the callback in a field and starts
 * the request, passing this repository as the listener. onSucces later decodes the "itens" array
 * inside the response's "Object" and reports either the list or a fixed error message. The
 * callback lives in one field, so a second call before the first reply arrives sends both replies
 * to the newest callback.
 */
package repository.stories;

import android.app.Activity;

import com.google.gson.Gson;

import data.InstagramData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

public class StoriesRepository extends MainRepository {

    /**
     * Callback used by onSucces; it is set on each getStories call and must be set before a reply
     * arrives.
     */
    AsyncResponse asyncResponse;

    private final int OP_GET_STORIES = 0;

    public StoriesRepository(Activity context) {
        super();
        this.context = context;
    }


    public void getStories(AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        getStories();
    }

    private void getStories() {
        // OP_GET_STORIES is the op value the switch in onSucces matches; no parameters are sent
        // with this request.
        AsyncOperation o = new AsyncOperation(this.context, 123, OP_GET_STORIES, this);
        o.execute();
    }

    @Override
    public void onSucces(int op, int code, JSONObject response) {
        super.onSucces(op, code, response);
        switch (op) {
            case OP_GET_STORIES:
                if (response.has("Object")) {
                    try {
                        JSONObject o = response.getJSONObject("Object");
                        Gson gson = new Gson();
                        // A JSON "null" or an empty array yields no list and takes the error
                        // branch, so the success callback never gets an empty list.
                        InstagramData[] arr = gson.fromJson(o.getString("itens"), InstagramData[].class);
                        if(arr != null && arr.length > 0){
                            List<InstagramData> list = new ArrayList<>(Arrays.asList(arr));
                            asyncResponse.onResponseSucces(list);
                        }else{
                            asyncResponse.onResponseError("Não tem stories");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        asyncResponse.onResponseError("Não tem stories");
                    }

                }else{
                    asyncResponse.onResponseError("Não tem stories");
                }

            break;
        }
    }

    @Override
    public void onError(int op, int code, JSONObject response) {
        super.onError(op, code, response);
    }

    public interface AsyncResponse {
        void onResponseSucces(List<InstagramData> list);
        void onResponseError(String errorMesage);
        void onResponseMessage(String message);
    }
}
