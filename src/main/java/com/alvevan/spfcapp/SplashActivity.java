/*
 * Runs the splash screen: it checks the server version at start, then loads the user and opens the
 * main menu, the login screen, a push-notification target or an update screen. onCreate loads the
 * shared prefs, builds the view holder, wires the retry button and, when the network is up, starts
 * the version-check operation. Its result comes back through CallHandler and handlerOp to
 * OnAsyncOperationSuccess or OnAsyncOperationError. A usable status leads to getUser_2, which asks
 * the user view model for the user and sets up push; the observers registered in bindViewModel
 * then choose the next screen. The server URL, session id, login flag and push token are written
 * to static holders that other screens share.
 */
package com.alvevan.spfcapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import informations.UserInformation;

import java.util.Objects;

import models.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import repository.socio.SocioRepository;
import repository.user.UserRepository;

import utils.AsyncOperation;
import utils.CONSTANTS;
import utils.MasterBakersNotificationManager;
import utils.NetworkChangeReceiver;
import utils.SecurePreferences;
import utils.UTILS;

import galvinex.socio.SocioViewModel;
import galvinex.user.UserViewModel;

/**
 * The version check reports back through CallHandler; the success and error callbacks run
 * afterwards through handlerOp.
 */
public class SplashActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    private static final int RQ_UPDATE_SUGGESTED = 0;

    /**
     * These operation ids are passed to AsyncOperation and come back as opId.
     * OnAsyncOperationSuccess parses both ids the same way, while OnAsyncOperationError shows the
     * retry panel for OP_CHECK_VERSION and calls Proceed for OP_GET_GCM_TOKEN.
     */
    private static final int OP_GET_GCM_TOKEN    = 0;
    private static final int OP_CHECK_VERSION     = 1;

    public static SecurePreferences prefs;

    Animation animSlideUp, animSlideDown, animFadeIn, animFadeOut;
    /**
     * Carries the push token from getUser_2 into Proceed. It starts as the value saved in prefs
     * and is replaced when the instance-id request succeeds.
     */
    private String gcm_token = "";
    /**
     * getVersionOk turns true only after a usable version response and is cleared again in
     * onResume. animationOK starts true and gates the call to getUser_2 after a successful check.
     */
    boolean getVersionOk = false, animationOK = true;
    private ViewHolder mHolder;

    private UserViewModel userViewModel;
    private SocioViewModel socioViewModel;
    /**
     * Built together with the activity, so it is bound to the looper of the thread that creates
     * activities, and the callbacks it dispatches run there no matter which thread called
     * CallHandler. If the response text is not valid JSON, the catch only logs and neither
     * callback runs. Returning false also passes the message on to the Handler's own
     * handleMessage.
     */
    private Handler handlerOp = new Handler(message -> {
        JSONObject response;
        int opId;
        boolean success;
        try {
            opId = message.getData().getInt("opId");
            String res = message.getData().getString("response");
            Objects.requireNonNull(res);
            response = new JSONObject(res);
            success = message.getData().getBoolean("success");
            if (success) {
                OnAsyncOperationSuccess(opId, response);
            } else {
                OnAsyncOperationError(opId, response);
            }
        } catch (JSONException e) {
            UTILS.DebugLog("Error", "Error getting handlers params.");
        }
        return false;
    });

    @Override
    protected void onCreate(
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Static, so other classes share one instance. It is replaced on every onCreate. The secret
        // is MainActivity's, so the user that the other screens store is found here.
        prefs = new SecurePreferences(getApplicationContext(), "br.com.bizsys.masterbakers.APP_PREFS", "YOUR_PREFS_SECRET_KEY", true);
        mHolder = new ViewHolder();

        iniActions();
        serverOK();

        // This request only logs success or failure. The token that Proceed saves comes from
        // ConfigurePushNotification.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.e("messagemToken", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                Log.e("messagemToken", "FCM registration token received");
            });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on every resume, so it is set again only by a version response handled after
        // this point.
        getVersionOk = false;
    }

    /**
     * Connects both view models to repositories built on the activity reference and the shared
     * prefs, then subscribes to them. Non-null user data runs initUser and null runs initNoUser,
     * user messages become the loading text, and a socio message with id 1 asks the user view
     * model for the socio data.
     */
    @Override
    public void bindViewModel() {
        super.bindViewModel();
        SocioRepository socioRepository = new SocioRepository(activity, prefs);
        UserRepository userRepository = new UserRepository(activity, prefs);

        userViewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        userViewModel.setmRepository(userRepository);
        userViewModel.getUserData().observe(SplashActivity.this, userModel -> {
            if (userModel != null) {
                initUser(userModel);
            } else {
                initNoUser();
            }
        });
        userViewModel.getMessage().observe(SplashActivity.this, messageModel ->
                mHolder.carregando.setText(messageModel.getMsg()));
        userViewModel.getError().observe(SplashActivity.this, errorModel -> {
                    Log.d("Async", errorModel.getMsg());
                    // Error code 1 keeps the splash open and shows its message. Any other code,
                    // for example 0 or 2, takes the logged-out path to login.
                    if(errorModel.getError() != 1) {
                        initNoUser();
                    } else {
                        mHolder.carregando.setText(errorModel.getMsg());
                    }
                });

        socioViewModel = ViewModelProviders.of(this).get(SocioViewModel.class);
        socioViewModel.setmRepository(socioRepository);
        socioViewModel.getMessage().observe(SplashActivity.this, messageModel -> {
            if(messageModel.getId() == 1) {
                userViewModel.getSocio();
            }
        });
    }

    /**
     * After the base class unbinds, removes the user-data, user-error and socio-message observers
     * that bindViewModel added.
     */
    @Override
    public void unBindViewModel() {
        super.unBindViewModel();
        userViewModel.getUserData().removeObservers(this);
        userViewModel.getError().removeObservers(this);
        socioViewModel.getMessage().removeObservers(this);
    }

    /**
     * Retry reruns the same version check that serverOK starts, then hides the retry panel until
     * OnAsyncOperationError shows it again.
     */
    private void iniActions() {
        mHolder.btnTry.setOnClickListener(v -> {
            new AsyncOperation(activity, 43, OP_CHECK_VERSION, this).execute();
            mHolder.content_retry.setVisibility(View.GONE);
        });
    }

    /**
     * Called only from OnAsyncOperationSuccess after a usable status. The answer to getUser
     * arrives through the userData observer in bindViewModel, which picks the next screen, while
     * ConfigurePushNotification looks after the push token.
     */
    private void getUser_2() {
        userViewModel.getUser(true);

        // Defaults to "". Proceed writes it back to prefs, or the fresh token when one arrives.
        gcm_token = prefs.getString("prts_gcm_token", "");
        ConfigurePushNotification();
    }

    /**
     * The socio view model reports through its message observer; a message with id 1 makes
     * bindViewModel's observer call userViewModel.getSocio().
     */
    void getSocioAPI() {
        socioViewModel.getSocioAPI();
    }

    /**
     * Called for a non-null user. The login flag is set before routing because initMenuByPush
     * opens the next screen only for a logged-in user. Any non-null extras take the push route:
     * extras without "t" or "idPush" give type 0, which matches no case, and still open
     * StartMenuActivity with screenKey 4.
     */
    private void initUser(UserModel userModel) {
        //Try to get the API user if already exists
        if (userModel.getCpf() != null) {
            if(!userModel.getCpf().isEmpty())
                getSocioAPI();
        }

        Bundle extras = getIntent().getExtras();
        boolean bundled = extras != null;

        UTILS.setUserLoggedIn(true);
        if (bundled) {
            initMenuByPush(extras);
        } else {
            goMainMenu();
        }
    }

    /**
     * Saves the current UserInformation user id under "user_id" before opening login. Unlike
     * goMainMenu, this path does not finish the splash.
     */
    private void initNoUser() {
        UTILS.setUserLoggedIn(false);
        prefs.put("user_id", String.valueOf(UserInformation.getUserId()));
        goLoginMenu();
    }

    /**
     * Turns a push payload into a bundle of ints for StartMenuActivity. An extra may hold a value
     * as an int or as a string, and Bundle.getInt returns the default for a missing or non-int
     * key, so a string value falls through to getString and is parsed. For example, idPush "42"
     * gives getInt 0, then getString "42", so newID is 42. An int 0 counts as absent and is
     * re-read through getString, which yields the default "0".
     */
    void initMenuByPush(Bundle b) {
        int newID = 0;
        int newType = 0;

        if (b.getInt("idPush",0) != 0) {
            newID = b.getInt("idPush",0);
        } else {
            String value = b.getString("idPush","0");
            newID = Integer.parseInt(value);
        }

        if (b.getInt("t",0) != 0) {
            newType = b.getInt("t",0);
        } else {
            String value = b.getString("t","0");
            newType = Integer.parseInt(value);
        }

        // data holds only normalized ints: "t" and "idPush" every time, plus at most one id key
        // chosen by type below.
        Bundle data = new Bundle();
        data.putInt("t", newType);
        data.putInt("idPush", newID);

        // Each type copies its own id key into data, falling back to "v" when that key is -1.
        // Types 1 and 11 (audio) copy "id". Unlisted types carry only "t" and "idPush".
        switch (newType) {
            // Worked case: with t "1", no "id" and v "9", both lookups give -1, so the v fallback
            // sets newId to 9 and data gets id 9. Only the v lookup sits inside try, so a
            // non-numeric v throws before newId = id runs and newId stays -1.
            case 1:
            case 11:
                int newId = -1;
                if (b.getInt("id",-1) != -1) {
                    newId = b.getInt("id",-1);
                } else {
                    String value = b.getString("id","-1");
                    newId = Integer.parseInt(value);
                }

                if (newId == -1) {
                    try {
                        int id = -1;
                        if (b.getInt("v",-1) != -1) {
                            id = b.getInt("v",-1);
                        } else {
                            String value = b.getString("v","-1");
                            id = Integer.parseInt(value);
                        }
                        newId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                data.putInt("id", newId);

                break;
            case 2:
                newId = -1;
                if (b.getInt("idQuiz",-1) != -1)
                    newId = b.getInt("idQuiz",-1);
                else {
                    String value = b.getString("idQuiz","-1");
                    newId = Integer.parseInt(value);
                }

                if (newId == -1) {
                    try {
                        int id = -1;
                        if (b.getInt("v",-1) != -1) {
                            id = b.getInt("v",-1);
                        } else {
                            String value = b.getString("v","-1");
                            id = Integer.parseInt(value);
                        }
                        newId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                data.putInt("idQuiz", newId);
                break;
            case 5:
                newId = -1;
                if (b.getInt("idPlayer",-1) != -1)
                    newId = b.getInt("idPlayer",-1);
                else {
                    String value = b.getString("idPlayer","-1");
                    newId = Integer.parseInt(value);
                }

                if (newId == -1) {
                    try {
                        int id = -1;
                        if (b.getInt("v",-1) != -1) {
                            id = b.getInt("v",-1);
                        } else {
                            String value = b.getString("v","-1");
                            id = Integer.parseInt(value);
                        }
                        newId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                data.putInt("idPlayer", newId);
                break;
            case 10:
                newId = -1;
                if (b.getInt("idPesquisa",-1) != -1)
                    newId = b.getInt("idPesquisa",-1);
                else {
                    String value = b.getString("idPesquisa","-1");
                    newId = Integer.parseInt(value);
                }

                if (newId == -1) {
                    try {
                        int id = -1;
                        if (b.getInt("v",-1) != -1) {
                            id = b.getInt("v",-1);
                        } else {
                            String value = b.getString("v","-1");
                            id = Integer.parseInt(value);
                        }
                        newId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                data.putInt("idPesquisa", newId);
                break;
            case 12:
                newId = -1;
                if (b.getInt("idJogo",-1) != -1)
                    newId = b.getInt("idJogo",-1);
                else {
                    String value = b.getString("idJogo","-1");
                    newId = Integer.parseInt(value);
                }

                if (newId == -1) {
                    try {
                        int id = -1;
                        if (b.getInt("v",-1) != -1) {
                            id = b.getInt("v",-1);
                        } else {
                            String value = b.getString("v","-1");
                            id = Integer.parseInt(value);
                        }
                        newId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                data.putInt("idJogo", newId);
                break;
            case 16:
                newId = -1;
                if (b.getInt("idAgenda",-1) != -1)
                    newId = b.getInt("idAgenda",-1);
                else {
                    String value = b.getString("idAgenda","-1");
                    newId = Integer.parseInt(value);
                }

                if (newId == -1) {
                    try {
                        int id = -1;
                        if (b.getInt("v",-1) != -1) {
                            id = b.getInt("v",-1);
                        } else {
                            String value = b.getString("v","-1");
                            id = Integer.parseInt(value);
                        }
                        newId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                data.putInt("idAgenda", newId);
                break;
            // As in every case, -1 stored in data means neither the type's own key nor v produced
            // a number.
            case 8:
                newId = -1;
                if (b.getInt("escalacao",-1) != -1)
                    newId = b.getInt("escalacao",-1);
                else {
                    String value = b.getString("escalacao","-1");
                    newId = Integer.parseInt(value);
                }

                if (newId == -1) {
                    try {
                        int id = -1;
                        if (b.getInt("v",-1) != -1) {
                            id = b.getInt("v",-1);
                        } else {
                            String value = b.getString("v","-1");
                            id = Integer.parseInt(value);
                        }
                        newId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                data.putInt("escalacao", newId);
                break;
            case 13:
                newId = -1;
                if (b.getInt("idProduto",-1) != -1)
                    newId = b.getInt("idProduto",-1);
                else {
                    String value = b.getString("idProduto","-1");
                    newId = Integer.parseInt(value);
                }

                if (newId == -1) {
                    try {
                        int id = -1;
                        if (b.getInt("v",-1) != -1) {
                            id = b.getInt("v",-1);
                        } else {
                            String value = b.getString("v","-1");
                            id = Integer.parseInt(value);
                        }
                        newId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                data.putInt("idProduto", newId);
                break;
            case 18:
                newId = -1;
                if (b.getInt("idAreaVideos",-1) != -1)
                    newId = b.getInt("idAreaVideos",-1);
                else {
                    String value = b.getString("idAreaVideos","-1");
                    newId = Integer.parseInt(value);
                }

                // Without braces the if covers only the try, so the putInt below runs whatever
                // newId ends up as, just like the braced cases.
                if (newId == -1)
                    try {
                        int id = -1;
                        if (b.getInt("v",-1) != -1) {
                            id = b.getInt("v",-1);
                        } else {
                            String value = b.getString("v","-1");
                            id = Integer.parseInt(value);
                        }
                        newId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                data.putInt("idAreaVideos", newId);
                break;
            case 19:
                newId = -1;
                if (b.getInt("idVideo",-1) != -1)
                    newId = b.getInt("idVideo",-1);
                else {
                    String value = b.getString("idVideo","-1");
                    newId = Integer.parseInt(value);
                }

                if (newId == -1)
                    try {
                        int id = -1;
                        if (b.getInt("v",-1) != -1) {
                            id = b.getInt("v",-1);
                        } else {
                            String value = b.getString("v","-1");
                            id = Integer.parseInt(value);
                        }
                        newId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                data.putInt("idVideo", newId);
                break;

        }

        // initUser sets the flag just before calling this, so on that path the menu always opens.
        // The push data travels nested under pushBundle next to screenKey 4. finish removes the
        // splash, and CLEAR_TOP clears any activities above an existing StartMenuActivity.
        if (UTILS.isUserLoggedIn()) {
            Intent intent = new Intent(this,StartMenuActivity.class);
            Bundle bundl = new Bundle();
            bundl.putBundle("pushBundle",data);
            bundl.putInt("screenKey", 4);
            intent.putExtras(bundl);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Starts the version check only when UTILS reports a network. Otherwise it registers this
     * activity in NetworkChangeReceiver's static currentActivity, shows the retry panel and sets
     * up the tappable no-connection text.
     */
    private void serverOK() {
        if (UTILS.isNetworkAvailable(this)) {
            new AsyncOperation(activity, 43, OP_CHECK_VERSION, this).execute();
        } else {
            NetworkChangeReceiver.currentActivity = this;
            mHolder.content_retry.setVisibility(View.VISIBLE);
            CallNoConnectionWarning();
        }
    }

    private void goLoginMenu() {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Resets the session id to 0 and removes the stored prts_rserver entry, then hands the
     * remaining cleanup to UTILS.ClearInformations.
     */
    void forceLogout() {
        UserInformation.setSessionId(0);

        prefs.removeValue("prts_rserver");
        UTILS.ClearInformations(activity);
    }

    /**
     * finish only schedules the splash to close, so calling it before startActivity still launches
     * the menu.
     */
    private void goMainMenu() {
        finish();
        Intent intent = new Intent(activity,StartMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Packs the result into a Message as primitives plus the JSON text, since a Bundle cannot
     * carry a JSONObject. handlerOp rebuilds the object and picks the callback.
     */
    @Override
    public void CallHandler(int opId, JSONObject result, boolean success) {
        Message msg = new Message();
        Bundle b = new Bundle();

        b.putInt("opId", opId);
        b.putString("response", result.toString());
        b.putBoolean("success", success);
        msg.setData(b);
        handlerOp.sendMessage(msg);
    }

    /**
     * Message, url and Status default to "", "" and 0 when they are absent or JSON null. Statuses
     * 200, 403, 425 and 666 count as usable. Any other status, for example a missing Status read
     * as 0, sends msg to the plain update screen. A JSONException thrown before the status test
     * leaves versionOk false, so it lands there too.
     */
    @Override
    public void OnAsyncOperationSuccess(int id, JSONObject result) {
        if (id == OP_CHECK_VERSION || id == OP_GET_GCM_TOKEN) {
            String msg = "", url = "";
            int status = 200;
            boolean versionOk = false;

            int iStatus = 0;
            try {
                if (result.has("Message")) {
                    msg = result.get("Message") != JSONObject.NULL
                            ? result.getString("Message")
                            : "";
                }
                if (result.has("url"))
                    url = result.get("url") != JSONObject.NULL
                            ? result.getString("url")
                            : "";
                if (result.has("Status"))
                    iStatus = result.get("Status") != JSONObject.NULL
                            ? result.getInt("Status")
                            : 0;
                // rv is stored as latestRegVer only when present and non-null; otherwise the
                // earlier value is kept.
                if (result.has("rv") && result.get("rv") != JSONObject.NULL)
                    latestRegVer = result.getDouble("rv");

                // Any non-null testapi replaces serverURL with the homolog base plus "api/".
                // CONSTANTS fields are static, so every later request in the process uses the new
                // URL.
                if (result.has("testapi") && result.get("testapi") != JSONObject.NULL)
                    CONSTANTS.serverURL = CONSTANTS.serverHomolog + "api/";

                // The api version is appended only once. If serverURL already contains it, as on a
                // retried check, nothing changes; otherwise "<base>api/" with api "v2" becomes
                // "<base>api/v2/".
                if (result.has("api") && result.get("api") != JSONObject.NULL) {
                    String ver = result.getString("api");

                    if (!CONSTANTS.serverURL.contains(ver)) {
                        CONSTANTS.serverVersion = ver + "/";
                        CONSTANTS.serverURL = CONSTANTS.serverURL.concat(CONSTANTS.serverVersion);
                    }
                }

                if (iStatus == 200 || iStatus == 425 || iStatus == 403 || iStatus == 666)
                    versionOk = true;

                //See if the session id was received.
                if (result.has("sId") && result.getInt("sId") > 0)
                    UserInformation.setSessionId((Integer)result.get("sId"));

                if (result.has("regulamento"))
                {
                    regulamento = result.getString("regulamento");
                    Log.d("Regulamento", regulamento);
                }

            } catch (JSONException err) {
                UTILS.DebugLog("Error", err);
            }

            // Worked cases without trigger: Status 425 with a url opens the update screen with
            // msg, url and 425, and 666 opens it without a url. Status 200 marks the check done
            // and calls getUser_2 while animationOK holds. With trigger, status keeps its default
            // of 200, so the 200 path runs.
            if (versionOk) {
                // A "trigger" extra forces the normal flow, ignoring the server status once.
                if (getIntent().hasExtra("trigger")) {
                    getIntent().removeExtra("trigger");
                } else {
                    status = iStatus;
                }

                if (status == 403 || status == 425) {
                    CallUpdateSuggestion(msg, url, status);
                } else if (status == 666) {
                    CallUpdateSuggestion(msg, status);
                } else {
                    getVersionOk = true;
                    if (animationOK)
                        getUser_2();
                }
            } else {
                CallUpdateSuggestion(msg);
            }
        }
    }

    /**
     * A failed version check only reveals the retry panel, whose button runs the check again. A
     * failed token operation still calls Proceed, which saves the token already held.
     */
    @Override
    public void OnAsyncOperationError(int id, JSONObject result) {
        if (id == OP_GET_GCM_TOKEN) {
            UTILS.DebugLog("Async-D", "Error with GCM.");
            Proceed();
        } else if (id == OP_CHECK_VERSION) {
            mHolder.content_retry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each overload finishes the splash and opens UpdateAppActivity with msg. The other two add
     * status, and the three-argument one, used for 403 and 425, also adds url.
     */
    @Override
    void CallUpdateSuggestion(String msg) {
        finish();
        Intent intent = new Intent(this, UpdateAppActivity.class);
        intent.putExtra("msg", msg);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void CallUpdateSuggestion(String msg, int status) {
        finish();
        Intent intent = new Intent(this, UpdateAppActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("status", status);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void CallUpdateSuggestion(String msg, String url, int status) {
        finish();
        Intent intent = new Intent(this, UpdateAppActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("url", url);
        intent.putExtra("status", status);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * With Play services available, a successful instance-id request replaces gcm_token and copies
     * it into the user data and the notification manager's static field before Proceed saves it. A
     * failed request calls Proceed with the token getUser_2 read from prefs. Without Play
     * services, the dialog decides what happens next.
     */
    public void ConfigurePushNotification(){
        if (UTILS.checkGooglePlayServiceAvailability(getApplicationContext())) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener( instanceIdResult -> {
                        gcm_token = instanceIdResult.getToken();
                        UserInformation.getUserData().setGcm(instanceIdResult.getToken());
                        MasterBakersNotificationManager.gcm = instanceIdResult.getToken();
                        Proceed();
                    }).addOnFailureListener(e -> Proceed());

        } else {
            AskForGooglePlayServicesUpdate();
        }
    }

    /**
     * Writes gcm_token into the user data and back to prefs under the key that getUser_2 reads.
     * The token is the fresh one or the one read earlier, which may be the empty default.
     */
    void Proceed() {
        UserInformation.getUserData().setGcm(gcm_token);
        prefs.put("prts_gcm_token", gcm_token);
    }

    /**
     * setCancelable(false) means back and outside taps cannot dismiss the dialog. The positive
     * button only starts Google Play services' own resolution, while the negative button closes
     * the dialog and saves the token already held through Proceed.
     */
    void AskForGooglePlayServicesUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("error")
                .setCancelable(false)
                .setPositiveButton("Sim", (dialog, id) -> GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(SplashActivity.this))
                .setNegativeButton("N\u00e3o", (dialog, id) -> {
                    dialog.cancel();
                    Proceed();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Tapping the text recreates the activity, which runs onCreate again, rebuilding prefs and
     * calling serverOK.
     */
    private void CallNoConnectionWarning() {
        mHolder.carregando.setText("Sem internet");
        mHolder.carregando.setOnClickListener(v -> this.recreate());
    }

    /**
     * Its field initializers call findViewById as soon as an instance is built, so it must be
     * created after setContentView, as onCreate does.
     */
    class ViewHolder {
        LinearLayout oferecimentos = findViewById(R.id.grid_oferecimento_imgs);
        ImageView logo = findViewById(R.id.splash_logo);
        TextView carregando = findViewById(R.id.txt_carregando);
        LinearLayout content_retry = findViewById(R.id.content_retry);
        Button btnTry = findViewById(R.id.retry);
    }

}
