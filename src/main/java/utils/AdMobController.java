/*
 * Shows interstitial, banner and rewarded ads and then lets the app go on with a listener, an
 * activity start or a rewarded callback. Interstitials are kept in static fields: four
 * per-placement slots chosen by ad unit id through getmInterstitialAdType and
 * setmInterstitialAdType, plus the shared mInterstitialAd, which holds whichever ad was used last.
 * If an ad is loaded it is shown and the follow-up runs when it closes. Otherwise a load is
 * started for next time and the follow-up runs at once. State is static, so every caller shares
 * the same ad objects.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMobController{
    /**
     * Per-placement interstitials, filled only by setmInterstitialAdType for their matching ids.
     */
    static InterstitialAd mInterstitialPalpites;
    static InterstitialAd mInterstitialQuiz;
    static InterstitialAd mInterstitialCheckIn;
    static InterstitialAd mInterstitialCampo;

    /**
     * The ad most recently picked or created by any method. Listeners read this field when the ad
     * closes, so they reload whatever ad it holds at that moment.
     */
    public static InterstitialAd mInterstitialAd;

    /**
     * Ad unit ids passed to setAdUnitId. The switch statements compare them as strings, so ids
     * with the same text select the same slot.
     */
    public static final String TEST_INTERSECTIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    public static final String HOME_INTERSECTIAL_NOTICIA_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String HOME_INTERSECTIAL_CAMPO_ID = "YOUR_AD_UNIT_ID_HOME_INTERSECTIAL_CAMPO";

    public static final String AGENDA_INTERSECTIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String CHECKIN_INTERSECTIAL_ID = "YOUR_AD_UNIT_ID_CHECKIN_INTERSECTIAL";
    public static final String CHECKIN_INTERSECTIAL_ID_TEST = "ca-app-pub-3940256099942544/8691691433";
    public static final String HOME_TOP_BANNER_ID = "YOUR_AD_UNIT_ID_HOME_TOP_BANNER";
    public static final String TEST_TOP_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String TIME_TOP_BANNER_ID = "YOUR_AD_UNIT_ID_TIME_TOP_BANNER";
    public static final String TEST_REWARD_ID = "ca-app-pub-3940256099942544/5224354917";
    public static final String NOTICIA_REWARD_CHECKING = "YOUR_AD_UNIT_ID_NOTICIA_REWARD_CHECKING";
    public static final String PALPITES_INTERSECTIAL_ID = "YOUR_AD_UNIT_ID_PALPITES_INTERSECTIAL";
    public static final String QUIZ_INTERSECTIAL_ID = "YOUR_AD_UNIT_ID_QUIZ_INTERSECTIAL";
    public static final String NOTICIA_BOTTOM_BANNER_ID = "YOUR_AD_UNIT_ID_NOTICIA_BOTTOM_BANNER";
    public static final String AGENDA_BOTTOM_BANNER_ID = "YOUR_AD_UNIT_ID_AGENDA_BOTTOM_BANNER";
    public static final String QUIZ_BOTTOM_ID = "YOUR_AD_UNIT_ID_QUIZ_BOTTOM";

    static void AdMobController(Activity context){
    }

    /**
     * The listener stands in for "continue": it is attached to a shown ad, or its onAdClosed is
     * called directly when no ad is ready.
     */
    public static void startBeforeAd(Activity context, AdListener listener, String id){
        mInterstitialAd = getmInterstitialAdType(id);
        if(mInterstitialAd != null){
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(listener);
            } else {
                // Not ready yet: a load is started for a later call and the caller continues right
                // away.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                listener.onAdClosed();
            }
        } else {
            // Reached only when the slot, or for unslotted ids the shared ad, is still null. The
            // new ad is stored in its slot if it has one, and nothing is shown this time.
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(id);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            setmInterstitialAdType(mInterstitialAd, id);

            listener.onAdClosed();
        }
    }

    /**
     * The view is added to the layout before loading, so it takes its place at once and fills in
     * once the banner arrives.
     */
    public static void createBannerAd(Activity context, LinearLayout layout, AdSize adSize, String id){
        AdView mAdView = new AdView(context);
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(id);

        layout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Same flow as startBeforeAd, but the follow-up is starting the given intent.
     */
    public static void starIntetentBeforeAd(Activity activity, Intent intent, String id){
        mInterstitialAd = getmInterstitialAdType(id);
        if(mInterstitialAd != null){
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        // Reloading before starting the activity keeps an ad warming up for the
                        // next call.
                        startActivityAd(activity, intent);
                    }
                });
            } else {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                startActivityAd(activity, intent);
            }
        } else {
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(id);

            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            setmInterstitialAdType(mInterstitialAd, id);
            // The recursion finds the ad just created, in its slot or as mInterstitialAd, which is
            // normally still loading. It takes the branch that loads and starts the activity, so
            // this recurses only once.
            starIntetentBeforeAd(activity, intent, id);
        }
    }

    /**
     * Unlike the other methods, this calls show() without checking isLoaded, and reports closing
     * or a load failure through the rewarded callback.
     */
    public static void startIntersectialAd(Activity activity, String type, RewardedAdCallback callback){
        mInterstitialAd = getmInterstitialAdType(type);
        if(mInterstitialAd != null){
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    callback.onRewardedAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    callback.onRewardedAdFailedToShow(loadAdError);
                    super.onAdFailedToLoad(loadAdError);
                }
            });
        } else {
            // With no ad yet, one is created and loaded, and the callback is not called at all on
            // this path.
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(type);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            setmInterstitialAdType(mInterstitialAd, type);
        }

    }

    public static boolean createRewardAdd(Activity activity, String type, RewardedAdCallback callback){
        // The unit id is always TEST_REWARD_ID, whatever type holds.
        RewardedAd rewardedAd = new RewardedAd(activity, TEST_REWARD_ID);

        // A one-element array lets the anonymous callback change the flag. The method returns its
        // value at the moment loadAd returns.
        final boolean[] isLoaded = {true};
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                showRewardAdd(rewardedAd, activity, callback);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
                isLoaded[0] = false;
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        return isLoaded[0];
    }

    private static void showRewardAdd(RewardedAd rewardedAd, Activity activity, RewardedAdCallback callback){
        rewardedAd.show(activity, callback);
    }

    static void startActivityAd(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Uses only the shared mInterstitialAd and never a per-id slot. A unit id is set only once, so
     * a different id gets a new ad.
     */
    public static void starIntetentResultBeforeAd(Activity activity, Intent intent, int result, String id){
        if(mInterstitialAd != null){
            // A different unit id means a new ad, which is normally not loaded yet and so falls to
            // the else branch below.
            if(!mInterstitialAd.getAdUnitId().equals(id)){
                mInterstitialAd = new InterstitialAd(activity);
                mInterstitialAd.setAdUnitId(id);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        startActivityResultAd(activity, intent, result);
                    }
                });
            } else {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                startActivityResultAd(activity, intent, result);
            }
        } else {
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(id);

            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            // Recursion happens once: mInterstitialAd now exists with this id, so the second pass
            // loads and starts the activity.
            starIntetentResultBeforeAd(activity, intent, result, id);
        }
    }

    static void startActivityResultAd(Activity activity, Intent intent, int result) {
        // The request code is passed through so the caller's onActivityResult can match the
        // result.
        activity.startActivityForResult(intent, result);
    }

    /**
     * Ids outside these four cases are ignored, so their ads live only in mInterstitialAd.
     */
    static void setmInterstitialAdType(InterstitialAd ad, String id){
        switch (id){
            case HOME_INTERSECTIAL_CAMPO_ID:{
                mInterstitialCampo = ad;
                break;
            }
            case CHECKIN_INTERSECTIAL_ID_TEST:{
                mInterstitialCheckIn = ad;
                break;
            }
            case QUIZ_INTERSECTIAL_ID:{
                mInterstitialQuiz = ad;
                break;
            }
            case PALPITES_INTERSECTIAL_ID:{
                mInterstitialPalpites = ad;
                break;
            }
        }
    }

    /**
     * For example, QUIZ_INTERSECTIAL_ID returns mInterstitialQuiz, while AGENDA_INTERSECTIAL_ID
     * has no case and gets the shared mInterstitialAd, which may be null.
     */
    static InterstitialAd getmInterstitialAdType(String id){
        switch (id){
            case HOME_INTERSECTIAL_CAMPO_ID:{
                return mInterstitialCampo;
            }
            case CHECKIN_INTERSECTIAL_ID_TEST:{
                return mInterstitialCheckIn;
            }
            case QUIZ_INTERSECTIAL_ID:{
                return mInterstitialQuiz;
            }
            case PALPITES_INTERSECTIAL_ID:{
                return mInterstitialPalpites;
            }
        }

        return mInterstitialAd;
    }
}
