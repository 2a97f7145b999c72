package com.alvevan.spfcapp;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application: it starts Firebase (push tokens) from the options in the resources and
 * keeps the first MainActivity, the one that owns the audio player, which stores the session end
 * when the app goes to the background.
 */
public class MyAplication extends Application {

    public static MyAplication intance;

    private MainActivity activity;

    @Override
    public void onCreate() {
        super.onCreate();
        intance = this;
        FirebaseApp.initializeApp(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            activity.endSessionBackground();
        }
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }
}
