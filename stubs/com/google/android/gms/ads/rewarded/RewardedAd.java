/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be had here): only the members the app
 * calls. No ad is ever requested or shown. See README, "Stand-ins".
 */
package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Never loads: the load reports no fill at once, and a reward is never granted.
 */
public class RewardedAd {

    public static final int ERROR_CODE_NO_FILL = 3;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        callback.onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public void show(android.app.Activity activity, RewardedAdCallback callback) {
        callback.onRewardedAdFailedToShow(new com.google.android.gms.ads.AdError("no ad"));
    }
}
