/*
 * Loads the video home data, a list of videos plus their categories, through AsyncOperation with
 * no parameters, and returns it to a single AsyncResponse callback. onSucces parses "Object.itens"
 * into VideosData and "Object.categories" into CategoriasVideosData, attaching the categories to
 * the first video. Empty or missing data is reported through onResponseError with a string
 * resource. The callback field is replaced on each getVideos call.
 */
package repository.videos;

import android.app.Activity;

import com.alvevan.spfcapp.R;
import com.google.gson.Gson;

import data.CategoriasVideosData;
import data.VideosData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

public class VideosRepository extends MainRepository {

    /**
     * Overwritten by each getVideos call and read by both onSucces and onError.
     */
    private AsyncResponse asyncResponse;

    public interface AsyncResponse {
        void onResponseSucces(ArrayList<VideosData> videosData);

        void onResponseError(String error);

        void onResponseMessage(String msg);
    }

    private final static int OP_GET_VIDEOS = 0;

    public VideosRepository(Activity context) {
        this.context = context;
    }

    public void getVideos(AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;

        getVideos();
    }

    /**
     * The request carries no parameters; its tag sends the reply to the OP_GET_VIDEOS case.
     */
    private void getVideos() {
        AsyncOperation operation = new AsyncOperation(context, 194, OP_GET_VIDEOS, this);
        operation.execute();
    }

    @Override
    public void onSucces(int tag, int code, JSONObject response) {
        // The base handler runs first, then the tag selects the parsing below.
        super.onSucces(tag, code, response);

        switch(tag) {
            case OP_GET_VIDEOS: {
                if(response.has("Object")) {
                    try {
                        // "[]" and an empty "itens" count as empty. Anything else must be an object
                        // holding both "categories" and "itens".
                        if(!response.getString("Object").equals("[]") && response.getJSONObject("Object").getJSONArray("itens").length() > 0){
                            Gson gson = new Gson();
                            // Parsed only once "itens" is known to be non-empty, so videosData has
                            // an index 0 when the categories are attached.
                            CategoriasVideosData[] tipoVideoDataList = gson.fromJson(response.getJSONObject("Object").getJSONArray("categories").toString(), CategoriasVideosData[].class);

                            VideosData[] videosData = gson.fromJson(response.getJSONObject("Object").getJSONArray("itens").toString(), VideosData[].class);
                            // Categories are attached to the first video only, and callers read
                            // them from index 0.
                            videosData[0].setCategorias(new ArrayList<>(Arrays.asList(tipoVideoDataList)));


                            if (videosData != null) {
                                // Copied into a growable ArrayList because Arrays.asList gives a
                                // fixed-size view.
                                ArrayList<VideosData> videosDataList = new ArrayList(Arrays.asList(videosData));
                                asyncResponse.onResponseSucces(videosDataList);
                            } else {
                                asyncResponse.onResponseError(context.getResources().getString(R.string.sem_videos_no_momento));
                            }
                        } else {
                            asyncResponse.onResponseError(context.getResources().getString(R.string.sem_videos_no_momento));
                        }
                    } catch (JSONException e) {
                        // A JSONException, such as a missing "categories" array, is only printed
                        // and no callback is made.
                        e.printStackTrace();
                    }
                } else {
                    asyncResponse.onResponseError(context.getResources().getString(R.string.sem_videos_no_momento));
                }

                break;
            }
        }
    }

    @Override
    public void onError(int tag, int code, JSONObject response) {
        super.onError(tag, code, response);
        switch (tag) {
            case OP_GET_VIDEOS: {
                // The server's "msg" wins; otherwise the generic load-error string resource is
                // sent.
                if(response.has("msg")) {
                    try {
                        asyncResponse.onResponseError(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    asyncResponse.onResponseError(context.getResources().getString(R.string.ocorreu_um_erro_ao_carregar_os_videos));
                }
            }
        }
    }
}
