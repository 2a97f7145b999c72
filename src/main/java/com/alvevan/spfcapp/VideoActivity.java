/*
 * Plays a video page in a WebView, reached either with a ready link or from a push that carries
 * only a video id. For a link, onCreate loads it directly, and the isExclusivo flag also sets
 * FLAG_SECURE on the window. For a push, bindViewModel asks UserViewModel for the user; each user
 * emission calls iniVideoFromPush, which records membership and requests the video. The reply goes
 * through CallHandler and handlerOp to OnAsyncOperationSuccess, which sets link and decides
 * whether to load or close. The nested WebViewClient toggles a loading view, and ChromeClient
 * shows HTML5 video full screen over the window.
 */
package com.alvevan.spfcapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import java.util.Hashtable;
import java.util.Objects;

import models.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import repository.user.UserRepository;

import utils.AsyncOperation;
import utils.UTILS;

import galvinex.user.UserViewModel;

public class VideoActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {
    /**
     * Operation ids for AsyncOperation; only OP_GET_VIDEO is acted on in OnAsyncOperationSuccess.
     */
    private static final int OP_GET_VIDEO = 0;
    private static final int OP_GET_USER = 1;
    private ViewHolder mHolder;
    /**
     * Stays empty on the push route until the OP_GET_VIDEO reply supplies the embed URL.
     */
    private String link = "";
    private boolean fromPush = false;
    private boolean isExclusivo;
    /**
     * Set from the user's isSocioTorcedor value before the video request; OnAsyncOperationSuccess
     * uses it to decide whether exclusive content may play.
     */
    private boolean isPremium = false;
    private UserViewModel userViewModel;
    /**
     * Stays -1 until a push bundle provides the id; a push bundle without "id" gives 0 from
     * getInt.
     */
    private int id = -1;

    /**
     * Unpacks the Bundle written by CallHandler; if the response text is not valid JSON the
     * message is logged and dropped, so neither callback runs.
     */
    private final Handler handlerOp = new Handler(msg -> {
        int opId;
        JSONObject result;
        boolean success;
        try {
            opId = msg.getData().getInt("opId");
            result = new JSONObject(Objects.requireNonNull(msg.getData().getString("response")));
            success = msg.getData().getBoolean("success");
        } catch (JSONException e) {
            UTILS.DebugLog("Error", "Error getting handlers params.");
            return false;
        }

        if (success) {
            OnAsyncOperationSuccess(opId, result);
        } else {
            OnAsyncOperationError(opId, result);
        }

        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        mHolder = new ViewHolder(this);

        // The data sits in a nested bundle under the key "extra"; the key "push" selects the id
        // route, otherwise link and isExclusivo are read.
        Bundle extras = getIntent().getExtras().getBundle("extra");
        if (extras != null) {
            if (extras.containsKey("push")) {
                fromPush = true;
                id = extras.getInt("id");
            } else {
                link = extras.getString("link");
                isExclusivo = extras.getBoolean("isExclusivo");
            }
        } else {
            // finish only schedules the close, so the rest of onCreate still runs with the default
            // empty link.
            finish();
        }

        // On first creation a load is also posted to the WebView's queue, so it runs after
        // onCreate returns. For a link this is a second load of the same URL; for a push it uses
        // whatever link holds at that moment.
        if (savedInstanceState == null) {
            mHolder.webviewContent.post(this::loadWebsite);
        }

        if (isExclusivo) {
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays; only
            // the link route sets isExclusivo before this point.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        initVars();

        if (!fromPush) {
            loadWebsite();
        }

        initAction();
    }

    /**
     * With no active network, or one neither connected nor connecting, the WebView is hidden
     * instead of loading, and no message is shown.
     */
    private void loadWebsite() {
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            mHolder.webviewContent.loadUrl(link);
        } else {
            mHolder.webviewContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViewModel() {
        super.bindViewModel();

        // The repository gets this activity and the shared prefs and is handed to the view model
        // before any observer or request is set up.
        UserRepository userRepository = new UserRepository(activity, prefs);

        userViewModel = new ViewModelProvider(VideoActivity.this).get(UserViewModel.class);
        userViewModel.setmRepository(userRepository);

        // Every emission of user data starts a new OP_GET_VIDEO request, for a member or not.
        userViewModel.getUserData().observe(this, this::iniVideoFromPush);

        // Only the push route asks for the user here.
        if (fromPush) {
            userViewModel.getUser();
        }
    }

    @Override
    public void unBindViewModel() {
        super.unBindViewModel();
        // If bindViewModel never ran, userViewModel is null and the resulting exception is printed
        // instead of thrown.
        try {
            userViewModel.getUserData().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void iniVideoFromPush(UserModel userModel) {
        isPremium = userModel.isSocioTorcedor();
        Hashtable<String, Object> hashOp = new Hashtable<>();
        hashOp.put("id", id);

        // The reply is delivered through CallHandler with OP_GET_VIDEO.
        new AsyncOperation(this, 196, OP_GET_VIDEO, this).execute(hashOp);
    }

    void initVars() {
        // JavaScript and zoom are enabled for the embedded player, while file and content URL
        // access are turned off.
        WebSettings webSettings = mHolder.webviewContent.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);

        // This is the nested WebViewClient below, not the android.webkit class, so page loads
        // drive the loading view.
        mHolder.webviewContent.setWebViewClient(new WebViewClient());
        mHolder.webviewContent.setWebChromeClient(new ChromeClient());
    }

    void initAction() {
        mHolder.voltar.setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    public void CallHandler(int operationType, JSONObject result, boolean success) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("opId", operationType);
        bundle.putString("response", result.toString());
        bundle.putBoolean("success", success);
        message.setData(bundle);
        handlerOp.sendMessage(message);
    }

    @Override
    public void OnAsyncOperationSuccess(int operationType, JSONObject result) {
        if (operationType == OP_GET_VIDEO) {
            // A reply without Object, or without an embed string in it, shows a toast and closes
            // the screen.
            if (result.has("Object")) {
                try {
                    link = result.getJSONObject("Object").getString("embed");
                    // The presence of std alone marks the video exclusive; exclusive videos load
                    // only for members, and for anyone else the screen closes without a message.
                    isExclusivo = result.getJSONObject("Object").has("std");
                    if (isExclusivo) {
                        if (isPremium) {
                            loadWebsite();
                        } else {
                            finish();
                        }
                    } else {
                        loadWebsite();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(VideoActivity.this, getResources().getString(R.string.nao_foi_possivel_carregar_o_video), Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(VideoActivity.this, getResources().getString(R.string.nao_foi_possivel_carregar_o_video), Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }

    /**
     * Failed requests are ignored, so the screen stays as it is.
     */
    @Override
    public void OnAsyncOperationError(int operationType, JSONObject result) {
    }

    /**
     * Static, so it keeps no implicit link to the outer activity; it must be built after
     * setContentView so the lookups find the views.
     */
    static class ViewHolder {
        WebView webviewContent;
        View voltar;
        View loading;

        public ViewHolder(Activity act) {
            this.webviewContent = act.findViewById(R.id.web_view);
            this.voltar = act.findViewById(R.id.voltar);
            this.loading = act.findViewById(R.id.loading);
        }
    }

    class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mHolder.loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mHolder.loading.setVisibility(View.GONE);
        }
    }

    class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private int mOriginalSystemUiVisibility;
        private int mOriginalOrientation;

        ChromeClient() {
        }

        /**
         * Returns null while no full-screen view is showing, otherwise the placeholder drawable as
         * a Bitmap.
         */
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(VideoActivity.this.getApplicationContext().getResources(), R.drawable.placeholder);
        }

        /**
         * Reverses onShowCustomView: it removes the view from the decor, restores the saved system
         * UI flags and orientation, and tells WebView the view is gone. It then forces portrait,
         * so the restored orientation holds only briefly.
         */
        public void onHideCustomView() {
            ((FrameLayout) VideoActivity.this.getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            VideoActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            VideoActivity.this.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
            VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /**
         * Rotation is unlocked first; if a view is already showing, it is hidden instead and the
         * new one is not added. Otherwise the current UI flags and orientation are saved for
         * onHideCustomView, and the view is laid over the whole decor view with the navigation and
         * status bars hidden.
         */
        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            this.mOriginalSystemUiVisibility = VideoActivity.this.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = VideoActivity.this.getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;

            ((FrameLayout) VideoActivity.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            VideoActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
