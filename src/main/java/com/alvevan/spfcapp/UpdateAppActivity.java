/*
 * Shows the update or blocked screen with a message, the installed version name and buttons whose
 * role depends on the status and URL passed in the intent. onCreate reads the extras msg, url and
 * status, builds the ViewHolder after setContentView so its lookups find the views, then initVars
 * sets the texts and initAction wires the clicks. Without a URL the retry button sends a tracking
 * event and calls getVersion, which asks the server again and either stays here with a toast or
 * restarts the splash screen.
 */
package com.alvevan.spfcapp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import informations.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class UpdateAppActivity extends MainActivity {
    /**
     * Looks up its views when constructed, so it must be created only after setContentView.
     */
    ViewHolder mHolder;

    /**
     * These defaults stay in place when the intent lacks the extra: an empty message and URL, and
     * status 0.
     */
    String message = "";

    String url = "";

    int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);

        Intent i = getIntent();
        if (i.hasExtra("msg")){
            message = i.getStringExtra("msg");
        }

        if (i.hasExtra("url")){
            url = i.getStringExtra("url");
        }

        if (i.hasExtra("status")){
            status = i.getIntExtra("status", 0);
        }

        mHolder = new ViewHolder();

        initVars();
        initAction();
    }

    /**
     * Resets the session id to 0, removes the stored prts_rserver value and clears the stored user
     * data through UTILS.ClearInformations.
     */
    void forceLogout() {
        UserInformation.setSessionId(0);
        prefs.removeValue("prts_rserver");
        UTILS.ClearInformations(activity);
    }

    void initVars() {
        try {
            // Reads the installed versionName for this package; if the lookup fails the version
            // text keeps its layout value.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            mHolder.version.setText("Versão: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!message.isEmpty()){
            mHolder.message.setText(message);
        }

        // Button labels change only when a URL is present: 403 turns retry into a download button,
        // and 425 turns it into a continue button and shows the separate update button. Any other
        // status leaves the layout text.
        if (!url.isEmpty()){
            if (this.status == 403){
                mHolder.tryAgain.setText("Baixar");
            } else if (this.status == 425){
                mHolder.tryAgain.setText("Continuar");
                mHolder.update.setVisibility(View.VISIBLE);
            }
        }
    }

    void initAction() {
        mHolder.tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a URL, 403 opens the download link and leaves this screen open so the user
                // can return to it. Any other status goes back to the splash screen with trigger
                // 1. Without a URL, a tracking event is sent and the version check is repeated.
                if (!url.isEmpty()){
                    if (status == 403){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } else {
                        finish();
                        Intent i = new Intent(UpdateAppActivity.this, SplashActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("trigger", 1);
                        startActivity(i);
                    }
                } else {
                    // The tracking request uses emptyAsync as its callback, so its reply is not
                    // handled here, and getVersion starts at once without waiting for it.
                    new AsyncOperation(activity, 40, 0, emptyAsync, TRACKING.TRACKING_BLOCK_TRYAGAIN).execute();
                    getVersion();
                }
            }
        });

        // Opens the url from the intent with ACTION_VIEW, letting the system pick the app that
        // handles it.
        mHolder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    public void getVersion() {
        // The progress view replaces the retry button until CallHandler restores both, on success
        // or failure.
        mHolder.progress.setVisibility(View.VISIBLE);
        mHolder.tryAgain.setVisibility(View.INVISIBLE);
        new AsyncOperation(this, 43, 0,
                new AsyncOperation.IAsyncOpCallback() {
                    @Override
                    public void CallHandler(int operationType, JSONObject result, boolean success) {
                        mHolder.progress.setVisibility(View.GONE);
                        mHolder.tryAgain.setVisibility(View.VISIBLE);
                        if (success) {
                            OnAsyncOperationSuccess(operationType, result);
                        } else {
                            OnAsyncOperationError(operationType, result);
                        }
                    }

                    @Override
                    public void OnAsyncOperationSuccess(int operationType, JSONObject result) {
                        // These locals shadow the activity's message and status fields, so a reply
                        // never changes the values initVars used.
                        boolean success = false;
                        String message = "";
                        int status = 0;
                        try {
                            if (result.has("Message") && result.get("Message") != JSONObject.NULL) {
                                message = result.getString("Message");
                            }

                            if (result.has("Status") && result.get("Status") != JSONObject.NULL){
                                status = result.getInt("Status");
                            }

                            // 200, 425 and 403 count as a valid reply; any other status, including
                            // 0 when Status is absent or null, does nothing.
                            if (status == 200 || status == 425 || status == 403) {
                                success = true;
                            }

                            if (result.has("sId") && result.get("sId") != JSONObject.NULL) {
                            }
                        } catch (JSONException e) {
                            UTILS.DebugLog("Error", e);
                        }

                        if (success) {
                            // 403 keeps the user here with the server message, or a default text
                            // when it is empty; 200 and 425 close this screen and restart
                            // SplashActivity with CLEAR_TOP and no trigger extra.
                            if (status == 403){
                                Toast.makeText(UpdateAppActivity.this, message.isEmpty() ? "Baixe a nova versão" : message, Toast.LENGTH_LONG).show();
                            } else {
                                finish();
                                Intent i = new Intent(UpdateAppActivity.this, SplashActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        }
                    }

                    // A failed request only restores the buttons in CallHandler; nothing else
                    // happens.
                    @Override
                    public void OnAsyncOperationError(int operationType, JSONObject result) {
                    }
                })
                .execute();
    }

    class ViewHolder {
        TextView message = findViewById(R.id.splash_update);
        TextView tryAgain = findViewById(R.id.splash_try_again);
        TextView update = findViewById(R.id.splash_atualizar);
        View progress = findViewById(R.id.progress);
        TextView version = findViewById(R.id.splash_version);
    }
}
