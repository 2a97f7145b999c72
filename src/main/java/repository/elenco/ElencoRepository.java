/*
 * Fetches a list of items and a list of positions in one request and hands both to the caller in
 * an ElencoModel. getElenco stores the callback in a field, then starts AsyncOperation with this
 * repository as listener. AsyncOperation later calls onSucces or onError, and these read that
 * field. A second getElenco before the first reply arrives therefore sends both replies to the
 * newest callback.
 */
package repository.elenco;

import android.app.Activity;

import com.google.gson.Gson;

import data.ElencoData;
import data.ElencoPosData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.elenco.ElencoModel;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

public class ElencoRepository extends MainRepository {
    public ElencoRepository () {

    }
    /**
     * Returned as idRequest in onSucces, so the parser only handles replies to this request.
     */
    private final int OP_GET_ELENCO = 0;

    public ElencoRepository (Activity context) {
        this.context = context;
    }

    private AsyncResponse asyncResponse;
    public interface AsyncResponse {
        void onResponseError(String message);
        void onResponseSucces(ElencoModel elencoModel);
        void onResponseMessage(String message);
    }

    public void getElenco(AsyncResponse response) {
        this.asyncResponse = response;
        this.getElenco();
    }

    private void getElenco() {

        AsyncOperation asyncOperation = new AsyncOperation(context, 127, OP_GET_ELENCO, this);
        asyncOperation.execute();
    }


    @Override
    public void onSucces(int idRequest, int request, JSONObject response) {
        super.onSucces(idRequest, request, response);

        try {

            // The reply must carry "Object" holding "itens" and "pos" as JSON array strings.
            // Without "Object" nothing is called back. A missing inner key makes getString throw,
            // and the catch only prints it.
            if (idRequest == OP_GET_ELENCO && response.has("Object")) {
                Gson gson = new Gson();
                JSONObject obj = response.getJSONObject("Object");
                ElencoData[] elencoDatas = gson.fromJson(obj.getString("itens"), ElencoData[].class);
                ElencoPosData[] elencoPosDatas = gson.fromJson(obj.getString("pos"), ElencoPosData[].class);
                if (elencoDatas != null) {
                    List<ElencoData> list = new ArrayList<>(Arrays.asList(elencoDatas));
                    // Success is reported only when both arrays parse to non-null. If either is
                    // null, no callback fires at all.
                    if (elencoPosDatas != null) {
                        List<ElencoPosData> listPos = new ArrayList<>(Arrays.asList(elencoPosDatas));
                        asyncResponse.onResponseSucces(new ElencoModel(listPos, list));
                    }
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
