/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be had here): only the members the app
 * calls. No ad is ever requested or shown. See README, "Stand-ins".
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }
}
