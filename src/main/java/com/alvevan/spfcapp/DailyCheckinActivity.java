/*
 * Shows the daily check-in screen: a JSON payload from the launching intent becomes a grid of
 * seven card slots, with owned cards face up, locked ones face down and an optional countdown
 * balloon. When a locked card is due, it opens a blurred reveal overlay. Tapping the overlay plays
 * a rewarded ad, and closing the ad sends the card id to CheckinDailyViewModel. A 200 status fires
 * the overlay's Listener, which chains minimize, flip, fade and zoom animations until the revealed
 * card settles into its slot and the coin reward shows. The fields trigger, listener and
 * countCards carry state between these asynchronous steps.
 */
package com.alvevan.spfcapp;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.gson.Gson;

import data.DailyCheckinData;
import data.DailyCheckinItensData;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import repository.checkin.CheckinRepository;

import utils.AdMobController;
import utils.MoedasController;
import utils.UTILS;

import view.CustomScrollView;

import galvinex.dailycheckin.CheckinDailyViewModel;

public class DailyCheckinActivity extends MainActivity {

    private String TAG = "DailyCheckinActivity";
    /**
     * Built in bindViewModel and used by the ad-close callback in newCrad, so bindViewModel has to
     * run before any overlay is tapped.
     */
    private CheckinDailyViewModel checkinDailyViewModel;
    /**
     * Stays true until newCrad opens an overlay, so initValues rebuilds the grid on each focus
     * gain until then, and not after, for example when focus comes back from the ad.
     */
    private boolean trigger = true;
    /**
     * Duration in milliseconds of the zoom set in zoomImageFromThumb.
     */
    private int shortAnimationDuration;
    /**
     * Holds the running zoom AnimatorSet so a new zoom can cancel it; it is reset to null when the
     * set ends or is cancelled.
     */
    private Animator currentAnimator;
    /**
     * Counts cards not yet owned: initCrads starts it at 7 and subtracts one per owned item, and
     * each finished zoom subtracts another.
     */
    private int countCards;
    /**
     * Callback for the most recent overlay; every newCrad call replaces it, so with several due
     * cards only the last overlay built gets onFinshAd.
     */
    private Listener listener;
    ViewHolder mHolder;
    DailyCheckinData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_checkin);

        // ViewHolder looks up its views when it is constructed, so it must come after
        // setContentView or every field would be null.
        mHolder = new ViewHolder();
        shortAnimationDuration = 1500;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Window focus is used instead of onCreate as the build point, so the grid is laid out
        // once the window is shown.
        if (trigger)
            initValues();
    }

    @Override
    public void bindViewModel() {

        CheckinRepository mRepository = new CheckinRepository(activity);
        checkinDailyViewModel = new ViewModelProvider(this).get(CheckinDailyViewModel.class);
        checkinDailyViewModel.setmRepository(mRepository);

        // A status of 200 starts the reveal animation through the current overlay's listener; any
        // other status shows a toast, logs a non-empty message and closes the screen.
        checkinDailyViewModel.checkins().observe(this, checkins -> {

            if (checkins.getStatus() == 200){
                listener.onFinshAd();
            }else {
                Toast.makeText(activity, "Ocorreu um erro ao resgatar o card", Toast.LENGTH_SHORT).show();
                if (!checkins.getMsg().equals("")){
                    UTILS.DebugLog(TAG, checkins.getMsg());
                }
                finish();
            }
        });

        checkinDailyViewModel.getMessage().observe(this, model -> {
            Toast.makeText(activity, "" + model.getMsg(), Toast.LENGTH_SHORT).show();
            UTILS.DebugLog(TAG, "" + model.getMsg());
            // Clears the reveal overlay so the card stays hidden in the grid after a message is
            // posted.
            mHolder.newCard.removeAllViews();
        });

        checkinDailyViewModel.getError().observe(this, model -> {
            Toast.makeText(activity, "Ocorreu um erro ao resgatar o card", Toast.LENGTH_SHORT).show();
            UTILS.DebugLog(TAG, model.getMsg());
            finish();
        });

        super.bindViewModel();
    }

    @Override
    public void unBindViewModel() {
        checkinDailyViewModel.checkins().removeObservers(this);
        super.unBindViewModel();
    }

    void initValues(){
        Bundle mData = getIntent().getExtras();
        // Throws NullPointerException if the activity was started without extras.
        Objects.requireNonNull(mData);
        String dados = mData.getString("data");
        // The extra "data" holds JSON that Gson maps onto DailyCheckinData; title, message, items,
        // bonus and completed flag all come from it.
        data = new Gson().fromJson(dados, DailyCheckinData.class);

        mHolder.voltar.setOnClickListener(view -> finish());

        mHolder.titulo.setText(data.getTitle());
        mHolder.msg.setText(data.getMsg());
        // Copied into an ArrayList so that initCrads gets a List.
        List<DailyCheckinItensData> itens = new ArrayList<>(Arrays.asList(data.getItens()));
        initCrads(itens);
        mHolder.bonus.setText("+"+data.getBonus()+" moedas");
    }

    void initCrads(List<DailyCheckinItensData> itens){
        // Both rows are emptied first so that a rebuild on a later focus gain does not add the
        // cards twice.
        mHolder.cardsTop.removeAllViews();
        mHolder.cardsBottom.removeAllViews();

        countCards = 7;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each card is 20% of the screen width, and its height is 140.62% of that width; on a 1080
        // px screen, width 216 gives height 216 + 87.77 = 303 after truncation.
        int width =  (displayMetrics.widthPixels * 20) / 100;
        int height = (int) (((float) width )+ (40.62f * (float) width ) /100);

        final LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                width, height
        );
        // The same LayoutParams object is shared by every card, so all cards are the same size.
        gridParams.setMargins(5,0,0,5);
        gridParams.gravity = Gravity.BOTTOM;

        for (DailyCheckinItensData item : itens){
            ImageView card = new ImageView(activity);
            card.setScaleType(ImageView.ScaleType.FIT_XY);
            card.setLayoutParams(gridParams);
            // Owned items show their face drawable and reduce countCards; ids up to 3 go in the
            // top row, higher ids in the bottom row.
            if (item.isOwned()){
                countCards = countCards-1;
                card.setImageResource(getCradById(item.getId()));
                if (item.getId() <= 3){
                    mHolder.cardsTop.addView(card);
                }else {
                    mHolder.cardsBottom.addView(card);
                }
            } else {
                // A locked card shows the back drawable (id -1 falls to the default case of
                // getCradById).
                card.setImageResource(getCradById(-1));
                if (item.getId() <= 3){
                    // An empty or all-zero release string means no countdown, so the card is added
                    // without a balloon.
                    if (item.getRelease().equals("") || item.getRelease().equals("0000-00-00 00:00:00")){
                        mHolder.cardsTop.addView(card);
                    }else {
                        try {
                            // With a release time the card is wrapped in a balloon that shows the
                            // countdown text; if that string cannot be parsed, the plain card is
                            // added instead.
                            mHolder.cardsTop.addView(addBalloon(card, countdown(item.getRelease())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            mHolder.cardsTop.addView(card);
                        }
                    }
                    // Called after the card has been added to its row, so the slot exists in the
                    // grid before it may be hidden for the reveal.
                    getNewCard(item, card);
                }else {
                    if (item.getRelease().equals("") || item.getRelease().equals("0000-00-00 00:00:00")){
                        mHolder.cardsBottom.addView(card);
                    }else {
                        try {
                            mHolder.cardsBottom.addView(addBalloon(card, countdown(item.getRelease())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            mHolder.cardsBottom.addView(card);
                        }
                    }
                    getNewCard(item, card);
                }
            }
        }

        // With no cards left and the check-in not completed, the redeem button is shown; otherwise
        // the lock panel appears, with a remaining-count label only while the check-in is still
        // open.
        if (!data.isCompleted() && countCards == 0){
            mHolder.resgatar.setVisibility(View.VISIBLE);
            mHolder.resgatar.setOnClickListener(view -> {
            });
        }else {
            mHolder.lock.setVisibility(View.VISIBLE);
            if (!data.isCompleted()){
                mHolder.contador.setText(countCards+" Cards \nRestantes!");
            }
        }
    }

    /**
     * A locked card whose release time has passed, and which is not blocked, opens the reveal
     * overlay. An empty release date, like the all-zero one, counts as passed. If the release
     * string cannot be parsed, the activity closes.
     */
    void getNewCard(DailyCheckinItensData item, View card){
        try {
            if ((item.getRelease().equals("") || isTimeOut(countdown(item.getRelease()))) && !item.isBlock()){
                // Made INVISIBLE rather than GONE so the slot keeps its space and its screen
                // bounds, which zoomImageFromThumb later uses as the zoom target.
                card.setVisibility(View.INVISIBLE);
                newCrad(item, (ImageView) card);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
            UTILS.DebugLog("DailyCheckinActivity", ""+ e.getMessage());
            finish();
        }
    }

    /**
     * Builds one reveal overlay for a due card and wires its tap, ad and animation chain; the card
     * view passed in is where the revealed image lands when the zoom ends.
     */
    void newCrad(DailyCheckinItensData item, ImageView card){
        // Inflated against newCard so its layout params resolve, but not attached until the end of
        // this method, after its listeners and blur are set up.
        View view = LayoutInflater.from(activity).inflate(R.layout.include_new_card, mHolder.newCard, false);
        BlurView blurView = view.findViewById(R.id.blurView);
        CardView gradient = view.findViewById(R.id.ll_gradient);
        LinearLayout light = view.findViewById(R.id.ll_light);
        LinearLayout ll_content_card = view.findViewById(R.id.ll_content_card);
        LinearLayout balloon = view.findViewById(R.id.ll_balloon);
        TextView voltar = view.findViewById(R.id.txt_voltar);
        TextView coins = view.findViewById(R.id.txt_coins);
        TextView msg = view.findViewById(R.id.txt_msg);
        ImageView iv_card = view.findViewById(R.id.iv_card);
        ConstraintLayout cl_card = view.findViewById(R.id.cl_card);
        ConstraintLayout container = view.findViewById(R.id.container);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        voltar.setOnClickListener(view1 -> {
            finish();
        });

        // Runs after the server accepts the check-in. It plays the minimize animation on the
        // gradient, then flips out cl_card, swaps in the card face and flips back in. It then
        // fades the blur, and 800 ms later zooms the face into the grid slot.
        listener = new Listener() {
            @Override
            public void onFinshAd() {
                // The gradient stops taking clicks so the card cannot be claimed a second time
                // during the animation.
                gradient.setClickable(false);
                ll_content_card.clearAnimation();
                voltar.setVisibility(View.GONE);

                Animation ani_minimize = AnimationUtils.loadAnimation(activity, R.anim.minimize);
                ani_minimize.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Scrolling is frozen so the slot's on-screen bounds stay where the zoom
                        // expects them; it is re-enabled when the zoom ends.
                        mHolder.sv.setScrollingEnabled(false);
                        container.setBackgroundColor(Color.TRANSPARENT);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ObjectAnimator animator_out = (ObjectAnimator) AnimatorInflater.loadAnimator(activity, R.animator.flip_out_x);
                        animator_out.setTarget(cl_card);
                        animator_out.setDuration(300);
                        animator_out.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                // The face drawable is set while the card is edge-on between
                                // flip-out and flip-in, so the change is not seen.
                                iv_card.setImageResource(getCradById(item.getId()));

                                ObjectAnimator animator_in = (ObjectAnimator) AnimatorInflater.loadAnimator(activity, R.animator.flip_in_x);
                                animator_in.setTarget(cl_card);
                                animator_in.setDuration(400);
                                animator_in.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        super.onAnimationEnd(animator);
                                        Animation ani_fade_out = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
                                        ani_fade_out.setDuration(1500);
                                        blurView.startAnimation(ani_fade_out);

                                        final ConstraintLayout.LayoutParams alphaParams = new ConstraintLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT
                                        );
                                        // The content is stretched to fill its parent before the
                                        // zoom starts.
                                        ll_content_card.setLayoutParams(alphaParams);

                                        Handler handler = new Handler();
                                        handler.postDelayed(() -> {

                                            balloon.setVisibility(View.GONE);
                                            // The balloon tint is reset to white after fadeColor,
                                            // and it is hidden before the zoom.
                                            balloon.getBackground().setTint(Color.WHITE);
                                            zoomImageFromThumb(card, getCradById(item.getId()), findViewById(R.id.expanded_image), item.getCoins());
                                        },800);
                                    }
                                });
                                animator_in.start();
                            }
                        });
                        animator_out.start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                gradient.startAnimation(ani_minimize);
                Animation ani_fade_out = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
                ani_fade_out.setDuration(1500);
                light.startAnimation(ani_fade_out);
                // One Animation instance drives both views, so light and message fade together
                // over 1500 ms.
                msg.startAnimation(ani_fade_out);
                fadeColor(balloon, coins);
            }
        };

       gradient.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no network, only a toast is shown and the ad is not requested.
                if (UTILS.isNetworkAvailable(activity)){
                    AdMobController.startIntersectialAd(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // The check-in is sent only after the rewarded ad closes; the result
                            // returns through the checkins observer in bindViewModel.
                            checkinDailyViewModel.setCheckins(item.getId());
                            super.onRewardedAdClosed();
                        }

                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {
                            Toast.makeText(activity, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                            UTILS.DebugLog("DailyCheckinActivity", adError.getMessage());
                            super.onRewardedAdFailedToShow(adError);
                        }
                    });
                } else {
                    Toast.makeText(activity, "Sem conexão!", Toast.LENGTH_SHORT).show();
                }

            }
        });


        backgrounBlur(blurView);
        // The overlay shows the item's coin reward before the card is revealed.
        coins.setText("+"+item.getCoins());
        // Starts the card_skips animation on the card content; onFinshAd clears it before the
        // reveal.
        ll_content_card.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.card_skips));
        mHolder.newCard.setVisibility(View.VISIBLE);
        mHolder.newCard.addView(view);

        // From here on, focus changes no longer rebuild the grid, which would otherwise remove the
        // card slot this overlay animates into.
        trigger = false;
    }

    /**
     * Moves the expanded image from where it sits onto the thumbnail's slot, shrinking it to the
     * thumbnail's height; when it ends, the thumbnail takes the face drawable and the coin reward
     * is shown.
     */
    private void zoomImageFromThumb(View thumbView, int imageResId, ImageView expandedImageView, int moedas) {
        // If there's an animation in progress, cancel it immediately and proceed with this one.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // Load the high-resolution "zoomed-in" image.
        expandedImageView.setImageDrawable(getResources().getDrawable(imageResId));

        // Calculate the starting and ending bounds for the zoomed-in image.
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // The start bounds are the global visible rectangle of the thumbnail, and the
        // final bounds are the global visible rectangle of the container view. Also
        // set the container view's offset as the origin for the bounds, since that's
        // the origin for the positioning animation properties (X, Y).
        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.cl_container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        // Both rectangles are shifted into cl_container's coordinates, because View.X and View.Y
        // are relative to that parent.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Calculate the start scaling factor from the thumbnail and zoomed-in view heights.
        float startScale;
        // For example, a 303 px thumbnail and a 1800 px expanded image give a scale of about
        // 0.168, so the image ends at the thumbnail's height.
        startScale = (float) thumbView.getHeight() / expandedImageView.getHeight();

        // Hide the thumbnail and show the zoomed-in view. When the animation begins,
        // it will position the zoomed-in view in the place of the thumbnail.
        thumbView.setAlpha(0f);
        expandedImageView.setVisibility(View.VISIBLE);

        // Set the pivot point for SCALE_X and SCALE_Y transformations to the top-left corner of
        // the zoomed-in view (the default is the center of the view).
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);

        // The overlay is hidden so the zoom is seen over the grid.
        mHolder.newCard.setVisibility(View.GONE);

        // Construct and run the parallel animation of the four translation and scale properties
        // (X, Y, SCALE_X, and SCALE_Y).
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        AnimatorSet set = new AnimatorSet();
        // X, Y and scale all run toward the thumbnail values; with the pivot at the top-left, the
        // image's top-left corner lands exactly on the slot.
        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X,
                startBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView,
                        View.Y, startBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView,
                        View.SCALE_Y, startScale))
                .with(ObjectAnimator.ofFloat(expandedImageView,
                        View.SCALE_X, startScale));
        set.setDuration(shortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                thumbView.setAlpha(1f);
                expandedImageView.setVisibility(View.GONE);
                ImageView view = (ImageView) thumbView;
                view.setImageResource(imageResId);
                view.setVisibility(View.VISIBLE);
                // The slot now shows the face drawable; the rest of this block restores scrolling,
                // clears the overlay, shows the coins and lowers the remaining count by one.
                currentAnimator = null;

                mHolder.sv.setScrollingEnabled(true);
                mHolder.newCard.removeAllViews();
                mHolder.showCoins.setVisibility(View.VISIBLE);
                MoedasController.showNewMoedas(activity, mHolder.showCoins, moedas);

                countCards--;
                mHolder.contador.setText(countCards+" Cards \nRestantes!");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling only restores the thumbnail and hides the expanded image; it does not
                // reveal the coins or change the count.
                thumbView.setAlpha(1f);
                expandedImageView.setVisibility(View.GONE);
                currentAnimator = null;
            }
        });
        set.start();
        currentAnimator = set;
    }

    @SuppressLint("SimpleDateFormat")
    String countdown(String dataSaida)throws ParseException{
        String convert;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Formatting and parsing the current time drops its milliseconds, so it matches the
        // whole-second precision of the release string.
        Date currentDate = format.parse(format.format(new Date()));

        Date dateSaida = format.parse(dataSaida);
        // Positive while the release is in the future; a past release gives a negative value, and
        // its formatted text starts with a minus sign.
        long mils = (dateSaida.getTime() - currentDate.getTime());

        // Always two decimals (24 hours is "24.00", not "24.0"), with a dot whatever the locale.
        String data = String.format(Locale.US, "%.2f", mils / (1000d * 60 * 60));

        // Takes the two decimal digits of the hours value, which are hundredths of an hour: 2.5
        // hours is "2.50", so "50" gives 50 * 60 / 100 = 30 minutes and the text "2H 30M".
        String minutosString = data.substring ( (data.indexOf (".") + 1), (data.indexOf(".") + 3) );
        int a = Integer.parseInt(minutosString);
        int minutos = (a * 60) / 100;

        convert = "Libera em \n"+ data.substring(0, data.indexOf("."))+"H "+ minutos +"M";

        return convert;
    }

    /**
     * Reports a countdown text as due; a past release is caught by the minus sign that countdown
     * puts in front of negative hours.
     */
    boolean isTimeOut(String dataLimite){

        if (dataLimite.equals("0H 0M") || dataLimite.contains("-")){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Stacks the countdown text above the card in a vertical, horizontally centred LinearLayout,
     * which then replaces the bare card in its row.
     */
    LinearLayout addBalloon(ImageView card, String timeLimit){
        @SuppressLint("InflateParams") View balloonInclude = LayoutInflater.from(activity).inflate(R.layout.include_balloon_time_checkin, null, false);
        LinearLayout balloon = new LinearLayout(activity);
        TextView time = balloonInclude.findViewById(R.id.time);
        time.setText(timeLimit);
        balloon.setOrientation(LinearLayout.VERTICAL);
        balloon.setGravity(Gravity.CENTER_HORIZONTAL);

        // The label is detached from the inflated include first, because a view with a parent
        // cannot be added to another ViewGroup.
        if (time.getParent() != null){
            ((ViewGroup) time.getParent()).removeView(time);
        }
        balloon.addView(time);
        balloon.addView(card);

        return balloon;
    }

    /**
     * Animates the balloon tint over 99 steps, posted to the handler about 8 ms apart, and turns
     * the coin text white at step 70.
     */
    void fadeColor(View back, TextView txt){
        // The Handler is created on the calling thread, so the UI updates posted from the worker
        // thread run there rather than on the worker.
        Handler handler = new Handler();
        final String[] cor = new String[1];
        Thread thread =  new Thread() {
            @Override
            public void run() {
                for (int x = 0; x < 99; x++){
                    final int finalX = x;
                    handler.post(() -> {
                        // The step number's decimal digits become the two alpha hex digits of an
                        // ARGB string, e.g. step 7 gives "#07035AA4" and step 70 gives
                        // "#70035AA4".
                        if (finalX < 10) cor[0] = "#0"+ finalX +"035AA4";
                        else cor[0] = "#"+ finalX +"035AA4";
                        if (finalX == 70) {
                            txt.setTextColor(Color.WHITE);
                        }
                        back.getBackground().setTint(Color.parseColor(cor[0]));
                    });

                    try {
                        sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The last tint uses the six-digit form, which Color.parseColor reads as fully
                // opaque.
                handler.post(() -> back.getBackground().setTint(Color.parseColor("#035AA4")));
            }
        };
        thread.start();
    }

    /**
     * Blurs the activity's content root behind the overlay with radius 20 and keeps the blur
     * updating automatically; the window background is drawn as the base of each blurred frame.
     */
    void backgrounBlur(BlurView blurView){
        final float radius = 20f;


        final View decorView = getWindow().getDecorView();
        final ViewGroup rootView = decorView.findViewById(android.R.id.content);

        final Drawable windowBackground = decorView.getBackground();

        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(radius)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);
    }

    /**
     * Maps item ids 1 to 7 to card face drawables; any other id, including the -1 used for locked
     * cards, gives the card back.
     */
    int getCradById(int id){
        switch (id){
            case 1:
                return R.drawable.ic_card_s;
            case 2:
                return R.drawable.ic_card_o;
            case 3:
                return R.drawable.ic_card_u;
            case 4:
                return R.drawable.ic_card_tr;
            case 5:
                return R.drawable.ic_card_ic;
            case 6:
                return R.drawable.ic_card_ol;
            case 7:
                return R.drawable.ic_card_or;
            default:
                return R.drawable.ic_card;
        }
    }

    /**
     * Each field is looked up when the holder is built, so it can only be created after
     * setContentView.
     */
    class ViewHolder{
        TextView voltar = findViewById(R.id.txt_voltar);
        TextView titulo = findViewById(R.id.txt_titulo);
        TextView msg = findViewById(R.id.txt_msg);
        TextView time = findViewById(R.id.txt_contagem);
        TextView contador = findViewById(R.id.card_count);
        TextView bonus = findViewById(R.id.txt_bonus);

        LinearLayout cardsTop = findViewById(R.id.ll_topCards);
        LinearLayout cardsBottom = findViewById(R.id.ll_bottomCards);
        ConstraintLayout lock = findViewById(R.id.cl_lock);
        Button resgatar = findViewById(R.id.btn_resgatar);
        LinearLayout newCard = findViewById(R.id.ll_new_card);
        ConstraintLayout container = findViewById(R.id.cl_container);

        /**
         * CustomScrollView is used for setScrollingEnabled, which the reveal turns off and the
         * zoom turns back on.
         */
        CustomScrollView sv = findViewById(R.id.scrollView2);
        LinearLayout showCoins = findViewById(R.id.show_moedas);

    }

    /**
     * Interface de onFinshAd.
     */
    private interface Listener{
        /**
         * Called by the checkins observer on a 200 status to start the reveal animation of the
         * overlay that created this listener.
         */
        void onFinshAd();
    }
}
