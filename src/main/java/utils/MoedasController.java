package utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alvevan.spfcapp.R;

/**
 * Shows the coins just won: "+N moedas" fades in over the screen's coin area, stays a moment and
 * fades out, leaving the area hidden.
 */
public class MoedasController {

    private static final long FADE = 300;
    private static final long SHOW = 1800;

    public static void showNewMoedas(Activity activity, LinearLayout layout, int moedas) {
        if (layout == null) {
            return;
        }
        TextView text = new TextView(activity);
        String word = activity.getResources().getString(moedas == 1 ? R.string.moeda : R.string.moedas);
        text.setText("+" + moedas + " " + word);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
        text.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorRedSPFC7));
        text.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        text.setPadding(padding, padding / 2, padding, padding / 2);

        layout.removeAllViews();
        layout.addView(text);
        layout.setVisibility(View.VISIBLE);

        text.setAlpha(0f);
        text.animate().alpha(1f).setDuration(FADE).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                text.animate().alpha(0f).setStartDelay(SHOW).setDuration(FADE).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layout.removeView(text);
                        if (layout.getChildCount() == 0) {
                            layout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }
}
