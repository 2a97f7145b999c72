package repository;

import android.app.Activity;

import org.json.JSONObject;

import utils.AsyncOperation;
import utils.SecurePreferences;
import utils.UTILS;

/**
 * Base of the repositories: it is the callback of their requests and turns each reply into
 * onSucces (Status 200) or onError (any other Status, or no reply, with code 0).
 */
public class MainRepository implements AsyncOperation.IAsyncOpCallback {

    protected Activity context;
    protected SecurePreferences securePreferences;

    public MainRepository() {
    }

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        if (success && response.optInt("Status") == 200) {
            OnAsyncOperationSuccess(opId, response);
        } else {
            OnAsyncOperationError(opId, response);
        }
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        onSucces(opId, 200, response);
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        onError(opId, response.optInt("Status"), response);
    }

    public void onSucces(int opId, int code, JSONObject response) {
        UTILS.DebugLog("MainRepository", "op " + opId + " ok");
    }

    public void onError(int opId, int code, JSONObject response) {
        UTILS.DebugLog("MainRepository", "op " + opId + " error " + code + ": " + response);
    }
}
