/*
 * onMeasure measures the page kept by measureCurrentView at the pager's width with no height
 * limit, then passes that page's height to ViewPager as an exact height.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager as tall as the page on screen, which its adapter reports through
 * measureCurrentView.
 */
public class DynamicHeightViewPager extends ViewPager {

    /**
     * While this is null, the pager measures as a plain ViewPager.
     */
    private View currentView;

    public DynamicHeightViewPager(Context context) {
        super(context);
    }

    public DynamicHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void measureCurrentView(View currentView) {
        this.currentView = currentView;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentView != null) {
            // UNSPECIFIED lets the page report its full content height; the 0 size is ignored in
            // that mode.
            currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
