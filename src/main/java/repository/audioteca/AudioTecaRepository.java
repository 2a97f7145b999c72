/*
 * Fetches audio playlist data from a remote service and passes it to a listener supplied by the
 * caller. Each public method stores its listener in a field, then starts an AsyncOperation tagged
 * with an operation code, with this repository as the receiver. The reply returns through
 * onSucces, which switches on that code, parses the "Object" payload with Gson and calls the
 * matching listener. Listeners live in single fields, so a second call of the same kind made
 * before the first reply replaces the listener that both replies reach.
 */
package repository.audioteca;

import android.app.Activity;

import com.google.gson.Gson;

import data.PlaylistItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

public class AudioTecaRepository extends MainRepository {
    /**
     * Operation codes go out with each request and come back to onSucces to pick the parsing
     * branch, so the two values must stay distinct.
     */
    private final int OP_GET_AUDIOS = 0;
    private final int OP_GET_AUDIOHOME = 1;

    /**
     * Set only by the public getters and read later in onSucces; a reply for a kind whose listener
     * was never set would find this field null.
     */
    private AsyncResponse asyncResponse;
    private AsyncResponseHome asyncResponseHome;

    public interface AsyncResponse {
        void onResponseSucces(List<PlaylistItemData> lista);

        void onResponseMessage(String msg);

        void onResponseError(String msg);
    }
    public interface AsyncResponseHome {
        void onResponseSucces(PlaylistItemData playlistItemData);

        void onResponseMessage(String msg);

        void onResponseError(String msg);
    }

    public AudioTecaRepository() {
    }

    public AudioTecaRepository(Activity context) {
        this.context = context;
    }

    public void getAudios(AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
        getAudios();
    }

    public void getAudioHome(AsyncResponseHome asyncResponseHome) {
        this.asyncResponseHome = asyncResponseHome;
        getAudioHome();
    }

    private void getAudios() {
        Hashtable<String, Object> params = new Hashtable<>();
        new AsyncOperation(context, 157, OP_GET_AUDIOS, this).execute(params);
    }

    private void getAudioHome() {
        Hashtable<String, Object> params = new Hashtable<>();
        new AsyncOperation(context, 159, OP_GET_AUDIOHOME, this).execute(params);
    }

    @Override
    public void onSucces(int op, int status, JSONObject response) {
        super.onSucces(op, status, response);
        switch (op) {
            case OP_GET_AUDIOS:
                // A reply without an "Object" key is dropped and the listener is not called.
                if (response.has("Object")) {
                    try {
                        JSONObject object = response.getJSONObject("Object");
                        Gson gson = new Gson();
                        // The "itens" field is read as a JSON string, and Gson parses that string
                        // into an array of items.
                        PlaylistItemData[] playlistAudioData = gson.fromJson(object.getString("itens"), PlaylistItemData[].class);

                        ArrayList<PlaylistItemData> audios = new ArrayList<>(Arrays.asList(playlistAudioData));
                        // An empty array produces no callback, so for a playlist with zero items
                        // the listener hears nothing at all.
                        if (playlistAudioData.length > 0) {
                            asyncResponse.onResponseSucces(audios);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case OP_GET_AUDIOHOME:
                if (response.has("Object")) {
                    try {
                        Gson gson = new Gson();
                        // Here the whole "Object" value is read as a string and mapped to a single
                        // item, whereas the list branch unwraps an inner field.
                        PlaylistItemData playlistAudioData = gson.fromJson(response.getString("Object"), PlaylistItemData.class);
                        asyncResponseHome.onResponseSucces(playlistAudioData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }break;
        }
    }

    @Override
    public void onError(int op, int status, JSONObject response) {
        // Errors go only to the superclass handler, and neither listener is notified.
        super.onError(op, status, response);
    }
}
