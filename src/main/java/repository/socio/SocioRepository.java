/*
 * Fetches an endpoint and a key from the server, installs them in static CONSTANTS fields and
 * persists them in SecurePreferences. getSocioAPI stores the callback and starts AsyncOperation.
 * onSucces reads "Object", sets CONSTANTS.apiServerURL and CONSTANTS.apikey, sends the message
 * "SocioAPI Atualizada", then calls saveSocioApi. Saving goes through the securePreferences field,
 * which only the two-argument constructor assigns.
 */
package repository.socio;

import android.app.Activity;

import com.google.gson.Gson;

import data.ServerCustomData;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;
import utils.CONSTANTS;
import utils.SecurePreferences;

public class SocioRepository extends MainRepository {

    private AsyncResponse asyncResponse;

    private final int OP_GET_SOCIO_API = 0;

    public SocioRepository() {
    }

    public SocioRepository(Activity context) {
        this.context = context;
    }

    public SocioRepository(Activity context, SecurePreferences securePreferences) {
        this.context = context;
        this.securePreferences = securePreferences;
    }

    public interface AsyncResponse {
        void onResponseError(String message);
        void onResponseSucces(ServerCustomData obj);
        void onResponseMessage(String message);
    }



    public void getSocioAPI(AsyncResponse response) {
        this.asyncResponse = response;
        this.getSocioApi();
    }


    private void getSocioApi() {
        AsyncOperation asyncOperation = new AsyncOperation(context, 164, OP_GET_SOCIO_API, this);
        asyncOperation.execute();
    }

    @Override
    public void onSucces(int idRequest, int request, JSONObject response) {
        // Unlike the other repositories, this handler does not call super.onSucces, so any
        // handling in MainRepository is skipped for this reply.
        if (idRequest == OP_GET_SOCIO_API) {
            if (response != null) {
                try {
                    JSONObject obj = response.getJSONObject("Object");
                    // Both values are written before the message and the save, so both see the new
                    // values. If "key" is missing, apiServerURL has already been replaced when
                    // getString throws.
                    CONSTANTS.apiServerURL = obj.getString("endpoint");
                    CONSTANTS.apikey = obj.getString("key");

                    asyncResponse.onResponseMessage("SocioAPI Atualizada");

                    saveSocioApi();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(int idRequest, int request, JSONObject response) {
        super.onError(idRequest, request, response);
    }




    /**
     * Stores the fetched endpoint and key under this key in securePreferences, in place of
     * whatever value was there.
     */
    private void saveSocioApi() {
        Gson gson = new Gson();
        String key = "prts:socio:11Ejguys#$%#d124ggs@R*ˆˆ@";
        // The stored value is Gson's JSON of the Hashtable, a two-field object with "endpoint" and
        // "key". It is built from CONSTANTS, not read again from the response.
        securePreferences.removeValue(key);
        Hashtable<String, String> socioApi = new Hashtable<>();
        socioApi.put("endpoint", CONSTANTS.apiServerURL);
        socioApi.put("key", CONSTANTS.apikey);
        securePreferences.put(key, gson.toJson(socioApi));
    }

    private void unSaveSocioApi() {
    }


}
