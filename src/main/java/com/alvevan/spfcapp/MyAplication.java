package com.alvevan.spfcapp;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application: it starts Firebase (push tokens) from the options in the resources and
 * keeps the first MainActivity, the one that owns the audio player.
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

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }
}
