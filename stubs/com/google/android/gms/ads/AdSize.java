/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be had here): only the members the app
 * calls. No ad is ever requested or shown. See README, "Stand-ins".
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
