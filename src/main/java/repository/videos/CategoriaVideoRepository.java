/*
 * Requests one page of videos for a category through AsyncOperation and turns the JSON reply into
 * a list for a single AsyncResponse callback. getVideos stores the callback and sends "page" and
 * "cat" as parameters. onSucces decides between the list and a "no videos" message, and onError
 * passes on the server's "msg" when present. The callback field is shared, so the latest getVideos
 * call decides who receives any reply.
 */
package repository.videos;

import android.app.Activity;

import com.alvevan.spfcapp.R;
import com.google.gson.Gson;

import data.VideosData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

public class CategoriaVideoRepository extends MainRepository {
    /**
     * Set on each public getVideos call and used by both onSucces and onError.
     */
    private AsyncResponse asyncResponse;

    public interface AsyncResponse {
        void onResponseSucces(ArrayList<VideosData> list);

        void onResponseError(String error);

        void onResponseMessage(String msg);
    }

    private final static int OP_GET_VIDEOS = 0;

    public CategoriaVideoRepository(Activity context) {
        this.context = context;
    }

    /**
     * Both values are sent as given, e.g. page "2" and cat "5" become parameters page=2 and cat=5.
     */
    public void getVideos(String page, String cat, AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;

        getVideos(page,cat);
    }

    private void getVideos(String page, String cat) {
        Hashtable<String, String> param = new Hashtable<>();
        param.put("page", page);
        param.put("cat", cat);
        AsyncOperation operation = new AsyncOperation(context, 195, OP_GET_VIDEOS, this);
        operation.execute(param);
    }

    @Override
    public void onSucces(int tag, int code, JSONObject response) {
        super.onSucces(tag, code, response);

        switch(tag) {
            case OP_GET_VIDEOS: {
                if(response.has("Object")) {
                    try {
                        // An "Object" equal to "[]", or to exactly the object
                        // {"limit":12,"margin":4} with no items, is treated as empty and reported
                        // as having no videos.
                        if(!response.getString("Object").equals("[]") && !response.getString("Object").equals("{\"limit\":12,\"margin\":4}")){
                            Gson gson = new Gson();

                            // Any other "Object" must be an object holding an "itens" array;
                            // otherwise a JSONException is thrown and no callback is made.
                            VideosData[] videosData = gson.fromJson(response.getJSONObject("Object").getJSONArray("itens").toString(), VideosData[].class);
                            // Paging values are copied onto the first video only, so callers read
                            // margin and limit from index 0; "limit" is read only when "margin"
                            // exists.
                            if(videosData.length > 0 && response.getJSONObject("Object").has("margin")){
                                videosData[0].setMargin(response.getJSONObject("Object").getInt("margin"));
                                videosData[0].setLimit(response.getJSONObject("Object").getInt("limit"));
                            }

                            if (videosData != null) {
                                // The array is copied into a growable ArrayList because
                                // Arrays.asList returns a fixed-size view.
                                ArrayList<VideosData> videosDataList = new ArrayList(Arrays.asList(videosData));
                                asyncResponse.onResponseSucces(videosDataList);
                            } else {
                                asyncResponse.onResponseError(context.getResources().getString(R.string.sem_videos_no_momento));
                            }
                        } else {
                            asyncResponse.onResponseError(context.getResources().getString(R.string.sem_videos_no_momento));
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed; the caller gets neither success nor
                        // error.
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
                // The server's own "msg" text is preferred; without it a fixed string resource is
                // used.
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
