/*
 * Base activity that keeps a backend session, server settings and a small audio playlist in step
 * with the activity lifecycle. Server calls go through AsyncOperation, and their replies come back
 * to mainCallback, which dispatches on the operation id: a version check updates the session id,
 * API path and rules text and may redirect to UpdateAppActivity; a server list stores the server
 * data and rebuilds serverURL; a sign-out reports a saved session end. onCreate loads preferences
 * and user data, and onResume sends a pending session end when the app is not flagged as running.
 * Audio is played through a bound MediaPlayerService, with the playlist and index handed over
 * through StorageUtil. The static instance, player and prefs fields are shared by every activity
 * of this type.
 */
package com.alvevan.spfcapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import data.Audio;
import data.EndSessionData;
import data.ServerCustomData;
import data.UserData;

import informations.UserInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CONSTANTS;
import utils.SecurePreferences;
import utils.TRACKING;
import utils.UTILS;

public class MainActivity extends AppCompatActivity {
    /**
     * Action of the broadcast that playAudio sends when the service is already bound; a receiver
     * must listen for this exact action to get it.
     */
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.alvevan.spfcapp.PlayNewAudio";
    /**
     * Set only by the first onCreate, while it is still null. setSession, endSessionKill,
     * setSessionServidor and registerBroadCasts go through it rather than this, so they act on
     * that first activity.
     */
    public static MainActivity instance;
    protected static double latestRegVer;
    /**
     * Filled from the "regulamento" field of a version-check reply. It is static, so it survives
     * across activities.
     */
    protected static String regulamento = "";
    /**
     * No-op callback for requests whose reply is ignored, such as the server-error tracking
     * request.
     */
    public static AsyncOperation.IAsyncOpCallback emptyAsync = new AsyncOperation.IAsyncOpCallback() {
        @Override
        public void CallHandler(int op, JSONObject obj, boolean success) {
        }

        @Override
        public void OnAsyncOperationError(int op, JSONObject obj) {
        }
        @Override
        public void OnAsyncOperationSuccess(int op, JSONObject obj) {
        }
    };
    /**
     * Recreated in every onCreate. It is read by onCreate and setSession and written by
     * endSessionBackground.
     */
    public static SecurePreferences prefs;
    /**
     * The same id is passed into AsyncOperation and returned in the callback, where it selects the
     * switch branch.
     */
    private static final int OP_CHECK_VERSION = 12;
    private static final int OP_ID_GET_SERVER_LIST = 13;
    private static final int OP_ID_SING_OUT = 14;
    protected String[] permissions = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    protected Activity activity;


    /**
     * True only on the activity that registered onStop. It stops a second registration and tells
     * unRegisterBroadCasts whether there is anything to unregister.
     */
    boolean registredStop = false;
    /**
     * Set by onServiceConnected and cleared by a disconnect or the stop broadcast. playAudio uses
     * it to choose between starting and binding the service or broadcasting to it.
     */
    boolean serviceBound = false;
    /**
     * Service reference taken from the binder on connect. It is static, so it outlives the
     * activity that bound it.
     */
    public static MediaPlayerService player;
    /**
     * Index last requested through playAudioFromPlaylist; -1 until then.
     */
    int actualAudio = -1;
    EndSessionData datsa;

    /**
     * Created lazily by addAudio, so it is null until the first audio is added.
     */
    List<Audio> audioList;
    private AsyncOperation.IAsyncOpCallback mainCallback = new AsyncOperation.IAsyncOpCallback()
    {
        // Routes a finished operation to the success or error handler by its flag.
        public void CallHandler(int opId, JSONObject opData, boolean success)
        {
            if (success)
                OnAsyncOperationSuccess(opId, opData);
            else
                OnAsyncOperationError(opId, opData);
        }

        public void OnAsyncOperationSuccess(int opId, JSONObject opData)
        {
            // Defaults cover missing fields: a reply without Status keeps opResult 0, so no
            // redirect happens.
            int opResult = 0;
            String msg = "";
            String url = "";
            switch (opId) {
                case OP_ID_SING_OUT:
                    Log.d("Header", "OP_ID_SING_OUT");
                    // A missing or unreadable Status leaves 0, which only skips the log line.
                    int status = 0;
                    if(opData.has("Status")){
                        try {
                            status = opData.getInt("Status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(status == 200){
                        Log.d("Async", "Session: " + UserInformation.getSessionId());
                    }
                    break;
                case OP_CHECK_VERSION:
                    Log.d("Header", "OP_CHECK_VERSION");
                    try {
                        if (opData.has("sId")) {
                            // Only a positive sId replaces the stored session id; 0 or a negative
                            // value keeps the current one.
                            if (opData.getInt("sId") > 0) {
                                int sessionID = (Integer) opData.get("sId");
                                UserInformation.setSessionId(sessionID);
                            }
                        }
                        if (opData.has("Message")) {
                            // A JSON null is compared by identity with JSONObject.NULL and mapped
                            // to an empty string.
                            if (opData.get("Message") == JSONObject.NULL)
                                msg = "";
                            else
                                msg = opData.getString("Message");
                        }
                        if (opData.has("url")) {
                            if (opData.get("url") == JSONObject.NULL) {
                                url = "";
                            }else{
                                url = opData.getString("url");
                            }
                        }
                        if (opData.has("Status")) {
                            if (opData.get("Status") == JSONObject.NULL)
                                opResult = 0;
                            else
                                opResult = opData.getInt("Status");
                        }

                        if (opData.has("api")) {
                            if (opData.get("api") != JSONObject.NULL) {
                                String api = opData.getString("api");
                                // The API path is appended only when serverURL does not already
                                // contain it, so repeated version checks do not stack it. For
                                // example, with api "v2", serverVersion becomes "v2/" and the URL
                                // gains "v2/"; a later reply with "v2" finds it already present
                                // and is skipped.
                                if(!CONSTANTS.serverURL.contains(api)) {
                                    CONSTANTS.serverVersion = api + "/";
                                    CONSTANTS.serverURL = CONSTANTS.serverURL.concat(CONSTANTS.serverVersion);
                                }
                            }
                        }

                        if (opData.has("regulamento")) {
                            regulamento = opData.getString("regulamento");
                        }
                    } catch (JSONException ex) {
                        // A JSON error stops parsing at that field, but the Status and message
                        // read so far still decide the redirect below.
                        UTILS.DebugLog("Error", ex);
                    }
                    // Status 425 opens the update screen with message and url, and 666 opens it
                    // with the message only. Any other status, including 0, does nothing further.
                    if (opResult == 425) {
                        CallUpdateSuggestion(msg, url);
                    } else if (opResult == 666) {
                        CallUpdateSuggestion(msg);
                    }
                    break;
                case OP_ID_GET_SERVER_LIST:
                    Log.d("Header", "OP_ID_GET_SERVER_LIST");
                    int code = 0;
                    if (opData.has("Status")) {
                        try {
                            code = opData.getInt("Status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only Status 200 is processed; any other code leaves the stored server data
                    // untouched.
                    if(code == 200) {
                        if (!opData.toString().isEmpty()) {
                            try {
                                Gson parse;
                                parse = new Gson();
                                // "Object" holds a JSON string that Gson parses into
                                // ServerCustomData.
                                ServerCustomData serverData = parse.fromJson(opData.getString("Object"), ServerCustomData.class);

                                boolean isFinish = false;
                                if (serverData != null) {
                                    try {
                                        // The list is accepted only when both the media and the
                                        // api lists are non-empty. A null list or an exception
                                        // counts as not accepted.
                                        boolean medias = !(serverData.getMedia() == null || serverData.getMedia().size() <= 0);
                                        boolean apis = !(serverData.getApi() == null || serverData.getApi().size() <= 0);
                                        if (medias && apis)
                                            isFinish = true;
                                    }catch (Exception e){
                                        isFinish = false;
                                        Log.e("Async", "Erro ao pegar servers" + e);
                                    }
                                }

                                if (isFinish) {
                                    UserInformation.setServerData(serverData);
                                    try {
                                        UserInformation.setUserId(serverData.getIdUser());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    UTILS.salvarServidor(serverData);
                                    // When the user id is positive, it is also copied into the
                                    // stored server data, which is then saved a second time.
                                    if (serverData.getIdUser() > 0) {
                                        UserInformation.getServerData().setIdUser(serverData.getIdUser());
                                        UTILS.salvarServidor(UserInformation.getServerData());
                                    }

                                    // Rebuilds serverURL from serverAddress, putting the selected
                                    // API server followed by "api/" in place of the address.
                                    CONSTANTS.serverURL = CONSTANTS.serverAddress.replaceAll(CONSTANTS.serverAddress, UTILS.getApiServerSelected() + "api/");

                                } else {
                                    // On a rejected list, a tracking error is reported with the
                                    // no-op callback and the server id is reset to 0. The user is
                                    // then sent to the update screen with a maintenance message
                                    // that carries the tracking code.
                                    new AsyncOperation(activity, 168, 345, emptyAsync, TRACKING.TRACKING_GETSERVER_ERROR).execute();
                                    if (UserInformation.getServerData() != null)
                                        UserInformation.getServerData().setServerId(0);
                                    CallUpdateSuggestion("Servidores em Manutenção \n Codigo: " + TRACKING.TRACKING_GETSERVER_ERROR);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }

        public void OnAsyncOperationError(int opId, JSONObject opData)
        {
            // On the error path, a sign-out reply that still carries Status 200 triggers
            // mainGetVersion. Version-check errors are ignored.
            switch (opId) {
                case OP_ID_SING_OUT:
                    int status = 0;
                    if(opData.has("Status")){
                        try {
                            status = opData.getInt("Status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(status == 200){
                        Log.d("Async", "Session: " + UserInformation.getSessionId());
                        mainGetVersion();
                    }
                    break;
                case OP_CHECK_VERSION:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        prefs = new SecurePreferences(getApplicationContext(), "br.com.bizsys.masterbakers.APP_PREFS", "YOUR_PREFS_SECRET_KEY", true);
        activity = this;
        // Only the first activity registers the stop receiver and hands itself to MyAplication.
        // Later activities skip both steps.
        if(instance == null){
            instance = this;
            registerBroadCasts();
            MyAplication.intance.setActivity(MainActivity.instance);
        }
        // The stored auto-login JSON defaults to an empty string, for which Gson returns null, so
        // the user data may be set to null.
        UserData user = new Gson().fromJson(prefs.getString("prts_autologin_data", ""), UserData.class);
        UserInformation.setUserData(user);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }

    protected void onResume(){
        // The pending session end is sent only when the app is not flagged as running. Setting the
        // flag afterwards makes later resumes skip it until the flag is cleared.
        if (!UTILS.isAppRunning()) {
            setSession();
        }

        UTILS.setAppRunning(true);

        // The hooks run before super.onResume.
        bindViewModel();

        bindBroadcast();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with bindViewModel in onResume.
        unBindViewModel();

    }

    protected void onDestroy() {
        // The receiver is unregistered only when the service is also bound, so both are released
        // together.
        if(serviceBound){
            unbindService(serviceConnection);
            unRegisterBroadCasts();
        }
        super.onDestroy();
    }

    /**
     * Starts a version check whose reply is handled by the OP_CHECK_VERSION branch.
     */
    void setSessionServidor(){
        AsyncOperation op = new AsyncOperation(MainActivity.instance, 43, OP_CHECK_VERSION, mainCallback);
        op.execute();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        String className = getClassName();
        boolean isSplash = className.equals("SplashActivity");
        // Restarting a SplashActivity, or restarting while the app is not flagged as running,
        // sends no version check.
        if (!isSplash) {
            if (UTILS.isAppRunning()) {
                setSessionServidor();
            }
        }
    }

    private String getClassName(){
        // For example, "com.alvevan.spfcapp.SplashActivity" becomes "SplashActivity".
        String className = this.getClass().getName();
        className = className.substring(className.lastIndexOf(".") + 1);
        return  className;
    }

    /**
     * Empty here; it is called after a sign-out error reply that carries Status 200.
     */
    public void mainGetVersion() {
    }

    /**
     * Empty hook called from onResume.
     */
    public void bindViewModel()
    {

    }

    public void bindBroadcast()
    {

    }

    public void unBindBroadcast()
    {

    }

    public void unBindViewModel()
    {

    }

    /**
     * Shows a one-button dialog that only dismisses itself.
     */
    public void showMessage(String msg){
        AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
        alerta.setMessage(msg);
        alerta.setPositiveButton("Certo", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alerta.show();
    }

    /**
     * Like showMessage, except that confirming also finishes this activity.
     */
    public void showMessageFinish(String msg){
        AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
        alerta.setMessage(msg);
        alerta.setPositiveButton("Certo", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        alerta.show();
    }

    /**
     * Asks for confirmation; "Sim" finishes the activity and "Não" only dismisses the dialog.
     */
    public void initCloseAppMessage(){
        AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
        alerta.setMessage("Você deseja fechar o app?");
        alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alerta.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alerta.show();
    }

    /**
     * Finishes this activity before starting UpdateAppActivity with CLEAR_TOP, passing the message
     * as the "msg" extra.
     */
    void CallUpdateSuggestion(String msg){
        finish();
        Intent intent = new Intent(MainActivity.this, UpdateAppActivity.class);
        intent.putExtra("msg", msg);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Same as the one-argument form, but also passes the "url" extra.
     */
    void CallUpdateSuggestion(String msg, String url){
        finish();
        Intent intent = new Intent(MainActivity.this, UpdateAppActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Reuses the dialog_instagram layout, hiding its image and showing the WebView with the given
     * HTML. The window background is made transparent so only the layout content shows.
     */
    public void showRegulamento(int opcao, String textHtml){
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_instagram, null);
        ImageView imageView = view.findViewById(R.id.img_storie);
        WebView mWebView = view.findViewById(R.id.img_storie_video);
        imageView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.loadData(textHtml, "text/html; charset=utf-8", null);
        alert.setView(view);
        AlertDialog dialog = alert.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void setSession(){
        // Reads the session end saved by endSessionBackground. A missing entry yields null, and
        // nothing is sent.
        EndSessionData session = new Gson().fromJson(prefs.getString("prts_endsession", ""), EndSessionData.class);
        if(session != null) {
            Hashtable<String, Object> param = new Hashtable<String, Object>();
            param.put("sId", "" + (session.getsId()));
            // endType 2 marks a session end that was saved locally and sent later.
            param.put("endType", 2);
            param.put("time",  "" + session.getTime());
            Log.i("AsyncOperationTAGFLUXO", "sessão antiga:02 " +  new Gson().toJson(param));
            AsyncOperation operation = new AsyncOperation(instance, 90, OP_ID_SING_OUT, mainCallback);
            operation.execute(param);
        }

    }

    public void saveSessionValues()
    {

    }

    /**
     * Saves the session end to prefs instead of sending it. setSession sends it on a later resume.
     */
    public void endSessionBackground(){
        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("sId", UserInformation.getSessionId());
        param.put("endType", 2);
        // The same local timestamp, formatted as yyyy-MM-dd HH:mm:ss, fills both end and time.
        String dataTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        param.put("end", dataTime);
        param.put("time", dataTime);
        String objeto = new Gson().toJson(param);
        Log.i("AsyncOperationTAGFLUXO", "sessão antes de gravar " +  objeto);
        prefs.put("prts_endsession", objeto);
    }

    public void endSessionKill(){
    }

    /**
     * Sends the session end at once with endType 1, using the time already held in the session
     * rather than the current time.
     */
    public void endSessionKill(EndSessionData session){
        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("sId", session.getsId());
        param.put("endType", 1);
        param.put("time", session.getTime());
        new AsyncOperation(instance, 90, OP_ID_SING_OUT, mainCallback).execute(param);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        // This keeps the bound flag across recreation, so the new activity binds again and its
        // onDestroy knows whether to unbind.
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // Binding is retried only when the saved flag was true, and the flag stays true only if
        // bindService succeeds.
        serviceBound = savedInstanceState.getBoolean("ServiceState")
                && bindService(new Intent(this, MediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection =  new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for the local binder that MediaPlayerService returns.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();
            serviceBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private BroadcastReceiver onStop = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service is unbound when the ACTION_STOP broadcast arrives, so the next audio
            // starts and binds it again.
            if(serviceBound){
                unbindService(serviceConnection);
                serviceBound = false;
            }
        }
    };

    /**
     * Requests the instance id token. A failed task is logged and ends there; a successful one
     * shows a short toast.
     */
    public void getInstanceID() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Token", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        task.getResult().getToken();

                        // Log and toast
                        Log.d("Token", "Token");
                        Toast.makeText(MainActivity.this, "Token", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Creates the list on first use, skips an audio whose id is already present, and stores the
     * whole list after each addition.
     */
    public void addAudio(Audio audio){
        if(audioList == null)
            audioList = new ArrayList<>();
        if(!checkIfAudioExist(audio)) {
            audioList.add(audio);
            setPlaylist();
        }
    }

    /**
     * Scans every element without stopping at the first match. It expects audioList to be
     * non-null.
     */
    public boolean checkIfAudioExist(Audio audio){
        boolean existResult = false;
        for (Audio a:audioList) {
            if(a.getId() == audio.getId()){
                existResult = true;
            }
        }
        return existResult;
    }

    /**
     * Writes the current list through StorageUtil, where the service can read it.
     */
    void setPlaylist(){
        StorageUtil storage = new StorageUtil(getApplicationContext());
        storage.storeAudio(audioList);
    }

    /**
     * Records the index as the current audio before playing it.
     */
    public void playAudioFromPlaylist(int index){
        actualAudio = index;
        playAudio(index);
    }

    /**
     * The index is stored before either branch, so the service finds it both when it starts and
     * when it gets the broadcast.
     */
    private void playAudio(int audioIndex) {
        if (!serviceBound) {
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudioIndex(audioIndex);
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            //Service is not active
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            //Store the new audioIndex
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudioIndex(audioIndex);
            //Service is active
            //Send a broadcast to the service -> PLAY_NEW_AUDIO
            Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
            sendBroadcast(broadcastIntent);
        }
    }

    void registerBroadCasts() {
        // Checks the flag on the shared instance, which is this activity when called from
        // onCreate.
        if (instance.registredStop == false) {
            IntentFilter filter = new IntentFilter("com.alvevan.spfcapp.ACTION_STOP");
            registerReceiver(onStop, filter);

            instance.registredStop = true;
        }
    }

    void unRegisterBroadCasts() {
        // Only the activity that registered the receiver has registredStop set.
        if (registredStop) {
            unregisterReceiver(onStop);
        }
    }

    /**
     * Queries music files from external storage sorted by title and appends each one to audioList,
     * which must already exist.
     */
    private void loadAudio() {
        ContentResolver contentResolver = getContentResolver();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // IS_MUSIC is non-zero only for items the media store marks as music.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        Cursor cursor = contentResolver.query(uri, null, selection, null, sortOrder);

        if (cursor != null && cursor.getCount() > 0) {
            // start a loop to run over the cursor
            while (cursor.moveToNext()) {
                // get data from cursor and assign them to separate variables
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                //Save each value into the object Audio
                audioList.add(new Audio(data, title, album, artist));
            }
        }
        // Don't forget to close the cursor
        if (cursor != null) {
            cursor.close();
        }
    }
}
