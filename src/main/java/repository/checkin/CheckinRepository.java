/*
 * Reads and submits daily check-ins through a remote service and reports the results to one shared
 * listener. getCheckin and setCheckIn store the listener, then start AsyncOperation requests
 * tagged with operation codes; onSucces and onError route each reply by that code. The extra "US"
 * request saves a check-in count into MainActivity.prefs under "prts_getcheckin", the same key
 * that getCheckin reads before sending it. Every operation writes to the same asyncResponse field,
 * so the listener from the latest call receives every later reply.
 */
package repository.checkin;

import android.app.Activity;

import com.alvevan.spfcapp.MainActivity;
import com.google.gson.Gson;

import data.DailyCheckinData;
import data.DailyCheckinItensData;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;
import utils.UTILS;

public class CheckinRepository extends MainRepository {
    /**
     * These codes come back in onSucces and choose the branch that parses the reply, so each value
     * must be unique.
     */
    private final int OP_GET_CHECKIN = 0;
    private final int OP_SET_CHECKIN = 1;
    private final int OP_GET_CHECKIN_US = 2;

    private AsyncResponse asyncResponse;

    public interface AsyncResponse {
        void onResponseSucces(DailyCheckinData checkin);

        void onResponseMessage(String msg);

        void onResponseError(String msg);
    }

    public CheckinRepository(Activity context) {
        this.context = context;
    }

    /**
     * Both requests start one after another, with no wait between them, and both replies reach the
     * same listener.
     */
    public void getCheckin(AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
        getCheckin();
        String prtsCheckin = MainActivity.prefs.getString("prts_getcheckin", "");
        // The request is skipped only when the stored value is null; the empty default still
        // passes this check.
        if(prtsCheckin  != null){
            getCheckinUs();
        }
    }

    private void getCheckinUs() {
        Hashtable<String, Object> params = new Hashtable<>();
        new AsyncOperation(context, 193, OP_GET_CHECKIN_US, this).execute(params);
    }


    private void getCheckin() {
        Hashtable<String, Object> params = new Hashtable<>();
        new AsyncOperation(context, 183, OP_GET_CHECKIN, this).execute(params);
    }

    public void setCheckIn(AsyncResponse asyncResponse, int id) {
        this.asyncResponse = asyncResponse;
        setCheckIn(id);
    }

    private void setCheckIn(int id) {
        Hashtable<String, Object> params = new Hashtable<>();
        // The check-in id is the only parameter in the submit request.
        params.put("id", id);
        new AsyncOperation(context, 184, OP_SET_CHECKIN, this).execute(params);
    }

    @Override
    public void onSucces(int op, int status, JSONObject response) {
        super.onSucces(op, status, response);
        switch (op) {
            case OP_GET_CHECKIN:
                if (response.has("Object")) {
                    try {
                        Gson gson = new Gson();
                        JSONObject object = response.getJSONObject("Object");
                        // When "items" is present, the outer object and its items array are parsed
                        // separately, and then the items are attached through setItens.
                        if (object.has("items")) {
                            DailyCheckinData checkin = gson.fromJson(object.toString(), DailyCheckinData.class);

                            DailyCheckinItensData[] itensd = gson.fromJson(object.getJSONArray("items").toString(), DailyCheckinItensData[].class);
                            UTILS.DebugLog("onResume", "Response: " + response);
                            checkin.setItens(itensd);
                            asyncResponse.onResponseSucces(checkin);
                        } else {
                            // A missing "items" key still counts as success, and the listener gets
                            // an empty DailyCheckinData instead.
                            asyncResponse.onResponseSucces(new DailyCheckinData());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parsing failure also yields an empty DailyCheckinData, so callers see
                        // no difference from a day with no items.
                        asyncResponse.onResponseSucces(new DailyCheckinData());
                    }
                }
                break;
            case OP_SET_CHECKIN:
                try {
                    if (response.has("Status")) {
                        // On Status 200, the whole response is mapped to DailyCheckinData; for any
                        // other status, its "msg" text goes to onResponseMessage.
                        if (response.getInt("Status") == 200) {
                            Gson gson = new Gson();
                            DailyCheckinData checkin = gson.fromJson(response.toString(), DailyCheckinData.class);
                            asyncResponse.onResponseSucces(checkin);
                        } else {
                            asyncResponse.onResponseMessage(response.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case OP_GET_CHECKIN_US:
                try {
                    if (response.has("Status")) {
                        if (response.getInt("Status") == 200) {
                            JSONObject object = response.getJSONObject("Object");
                            // The "checkin" integer is stored as text, so a reply with checkin 5
                            // stores "5" under the key that getCheckin checks.
                            MainActivity.prefs.put("prts_getcheckin", String.valueOf(object.getInt("checkin")));
                         } else {
                            asyncResponse.onResponseMessage(response.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(int op, int status, JSONObject response) {
        super.onError(op, status, response);
        // Status 202 is treated as an informational reply and sends "msg" to onResponseMessage;
        // any other status passes the raw JSON to onResponseError.
        if (status == 202) {
            try {
                asyncResponse.onResponseMessage(response.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            asyncResponse.onResponseError(response.toString());
        }

    }
}
