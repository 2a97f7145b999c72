/*
 * Fetches rules documents by numeric type and a list of positions through AsyncOperation, and
 * hands results to one AsyncResponse callback. getRegulamento first reloads a type-to-text map
 * from SecurePreferences and answers from it when the type is already there; otherwise it sends a
 * request. onSucces then files the returned documentation under the model's version, persists the
 * map and calls back. getDocuments goes to the network on each call. The callback is kept in a
 * single field, so a new call replaces the listener of any request still pending.
 */
package repository.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import data.PositonData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import models.utils.RegulamentoModel;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;
import utils.SecurePreferences;

public class RegulamentoRepository extends MainRepository {

    private AsyncResponse asyncResponse;
    /**
     * Maps a type, as its decimal string, to the documentation text; loadRegulamento replaces the
     * whole map whenever a saved copy exists.
     */
    private Hashtable<String, String> regulamentos = new Hashtable<>();
    /**
     * Holds the type of the most recent getRegulamento call. onSucces files each response under
     * its own version, which is the type the request was sent with.
     */
    String type = "";

    /**
     * getRegulamento answers through the RegulamentoModel overload and getDocuments through the
     * List overload; onError reports through onResponseError for both.
     */
    public interface AsyncResponse {
        void onResponseSucces(RegulamentoModel regulamentoModel);

        void onResponseSucces(List<PositonData> positons);

        void onResponseError(String error);

        void onResponseMessage(String msg);
    }

    /**
     * Tags handed to AsyncOperation and switched on in onSucces to tell the two requests apart.
     */
    private final int OP_GET_REGULAMENTO = 0;
    private final int OP_GET_DOCUMENTS = 1;

    public RegulamentoRepository(Activity context, SecurePreferences securePreferences) {
        this.context = context;
        this.securePreferences = securePreferences;
    }

    public void getRegulamento(int type, AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;

        // Loading must come before the containsKey check, so entries saved by another instance are
        // treated as cached.
        loadRegulamento();
        this.type = String.valueOf(type);
        if (!regulamentos.containsKey(this.type)) {
            Hashtable<String, String> param = new Hashtable<>();
            // The type goes to the server as the single parameter "t".
            param.put("t", this.type);

            AsyncOperation operation = new AsyncOperation(context, 98, OP_GET_REGULAMENTO, this);
            operation.execute(param);
        } else {
            // A cache hit builds a model with only version and documentation set, and calls back
            // synchronously before getRegulamento returns.
            RegulamentoModel regulamentoModel = new RegulamentoModel();
            regulamentoModel.setVersion(type);
            regulamentoModel.setDocumentacao(regulamentos.get(this.type));

            asyncResponse.onResponseSucces(regulamentoModel);
        }
    }


    public void getDocuments(AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;

        getDocuments();
    }

    private void getDocuments() {
        AsyncOperation operation = new AsyncOperation(context, 140, OP_GET_DOCUMENTS, this);
        operation.execute();
    }

    @Override
    public void onSucces(int tag, int code, JSONObject response) {
        // The base handler runs before either case is dispatched.
        super.onSucces(tag, code, response);

        switch (tag) {
            case OP_GET_REGULAMENTO: {
                // Without "Object", or when the model parses to null, no callback is made.
                if (response.has("Object")) {
                    try {
                        RegulamentoModel regulamentoModel = new Gson().fromJson(response.getString("Object"), RegulamentoModel.class);
                        if (regulamentoModel != null) {
                            String type = String.valueOf(regulamentoModel.getVersion());

                            // An existing entry is never overwritten, so the first text stored for
                            // a version stays; the callback below still gets the fresh model.
                            if (!regulamentos.containsKey(type)) {
                                regulamentos.put(type, regulamentoModel.getDocumentacao());

                                saveRegulamento();
                            }

                            asyncResponse.onResponseSucces(regulamentoModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            }

            case OP_GET_DOCUMENTS: {
                if (response.has("Object")) {
                    try {
                        // "Object.itens" is read as a JSON string and parsed by Gson into an
                        // array.
                        PositonData[] positonData = new Gson().fromJson(response.getJSONObject("Object").getString("itens"), PositonData[].class);
                        if (positonData != null) {
                            List<PositonData> positonDataList = new ArrayList(Arrays.asList(positonData));
                            asyncResponse.onResponseSucces(positonDataList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
        }
    }

    @Override
    public void onError(int tag, int code, JSONObject response) {
        // Both operations report this same fixed message, whatever the response holds.
        asyncResponse.onResponseError("Erro ao obter regulamentos");
    }

    private void loadRegulamento() {
        if (securePreferences.containsKey("prts:regulamentos:I#(H$!@#$&(;sdaQ!4")) {
            // The stored value is the JSON object written by saveRegulamento, read back as a
            // string-to-string Hashtable.
            regulamentos = new Gson().fromJson(securePreferences.getString("prts:regulamentos:I#(H$!@#$&(;sdaQ!4", ""), new TypeToken<Hashtable<String, String>>() {
            }.getType());
        }
    }

    private void saveRegulamento() {
        // Builds a JSON object from the map so that loadRegulamento can restore it as string keys
        // and values.
        JSONObject param = new JSONObject(regulamentos);
        securePreferences.put("prts:regulamentos:I#(H$!@#$&(;sdaQ!4", param.toString());
    }
}
