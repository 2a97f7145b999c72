package utils;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the club's API: the params are posted as a JSON object to
 * CONSTANTS.serverURL + the request number, with the tracking header, and the JSON reply is handed
 * to callback.CallHandler on the main thread. success is true when a JSON reply came back; the
 * callers read its "Status" themselves. A failed connection gives success false and a JSON object
 * with "Status" 0 and a "msg".
 */
public class AsyncOperation extends AsyncTask<Hashtable, Void, JSONObject> {

    public interface IAsyncOpCallback {
        void CallHandler(int opId, JSONObject response, boolean success);

        void OnAsyncOperationSuccess(int opId, JSONObject response);

        void OnAsyncOperationError(int opId, JSONObject response);
    }

    public static final String HEADER = "X-Tracking";

    private static final List<AsyncOperation> running = new ArrayList<>();

    private final int request;
    private final int opId;
    private final IAsyncOpCallback callback;
    private final String header;
    private boolean success;

    public AsyncOperation(Activity activity, int request, int opId, IAsyncOpCallback callback) {
        this(activity, request, opId, callback, -1, -1);
    }

    public AsyncOperation(Activity activity, int request, int opId, IAsyncOpCallback callback, int trackingButtonId) {
        this(activity, request, opId, callback, trackingButtonId, -1);
    }

    public AsyncOperation(Activity activity, int request, int opId, IAsyncOpCallback callback, int trackingButtonId, int trackingPageId) {
        // built on the caller's thread, with the session and user of that moment
        this(request, opId, callback, TRACKING.buildHeader(trackingButtonId, trackingPageId));
    }

    public AsyncOperation(Activity activity, int request, int opId, IAsyncOpCallback callback, int trackingButtonId, String trackingPage) {
        this(request, opId, callback, TRACKING.buildHeader(trackingButtonId, trackingPage));
    }

    private AsyncOperation(int request, int opId, IAsyncOpCallback callback, String header) {
        this.request = request;
        this.opId = opId;
        this.callback = callback;
        this.header = header;
    }

    @Override
    protected void onPreExecute() {
        running.add(this);
    }

    /**
     * Drops the replies of the running operations with this one's request, operation id and
     * callback: their callback is not called.
     */
    public void cancelRequest() {
        for (AsyncOperation operation : new ArrayList<>(running)) {
            if (operation.request == request && operation.opId == opId && operation.callback == callback) {
                operation.cancel(true);
                running.remove(operation);
            }
        }
    }

    @Override
    protected void onCancelled(JSONObject response) {
        running.remove(this);
    }

    @Override
    protected JSONObject doInBackground(Hashtable... params) {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            for (Hashtable param : params) {
                if (param == null) {
                    continue;
                }
                for (Object entry : param.entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    Object value = e.getValue();
                    body.put(String.valueOf(e.getKey()), value instanceof Uri ? value.toString() : value);
                }
            }

            connection = (HttpURLConnection) new URL(CONSTANTS.serverURL + request).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty(HEADER, header);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }

            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = read(in);
            UTILS.DebugLog("AsyncOperation", request + " -> " + text);
            JSONObject response = new JSONObject(text);
            success = true;
            return response;
        } catch (Exception e) {
            UTILS.DebugLog("AsyncOperation", e);
            return failure(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        running.remove(this);
        if (callback != null) {
            callback.CallHandler(opId, response, success);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    private static JSONObject failure(String message) {
        JSONObject response = new JSONObject();
        try {
            response.put("Status", 0);
            response.put("msg", "Falha na conexão com o servidor" + (message == null ? "" : ": " + message));
        } catch (JSONException ignored) {
        }
        return response;
    }
}
