/*
 * Builds one page per BannerData for a ViewPager. Entries whose isHasLast is true get a separate
 * layout that only forwards clicks. The rest show an image, title, description, category and a
 * converted date, with the image scaled to half the screen width. After filling such a page it
 * measures the text blocks and reports the heights through Listener.resizePager so the host can
 * size the pager. Each page view is added to the container, serves as its own key in
 * isViewFromObject, and is removed again in destroyItem.
 */
package pager;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.alvevan.spfcapp.R;

import data.BannerData;

import java.util.List;

import utils.UTILS;

public class BannerAdapter extends PagerAdapter {

    Context context;
    List<BannerData> dataList;
    Listener listener;

    public BannerAdapter(Context context, List<BannerData> data, Listener listener) {
        this.context = context;
        this.dataList = data;
        this.listener = listener;
    }

    /**
     * Onclick gets the tapped banner; resizePager gets the whole page height (image plus texts)
     * and the texts-only height.
     */
    public interface Listener{
        void Onclick(BannerData obj);
        void resizePager(int height, int heightTexts);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return (v == o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View mview = LayoutInflater.from(context).inflate(R.layout.adapter_banner_news,container,false);

        final BannerData obj = dataList.get(position);
        // This branch neither fills content nor calls resizePager, so the pager keeps whatever
        // height was last reported.
        if(obj.isHasLast()){
            mview = LayoutInflater.from(context).inflate(R.layout.adapter_banner_last_news,container,false);
            mview.setOnClickListener(v -> listener.Onclick(obj));
        }
        else {

            // Filled from the Activity's default display, which needs the context to be an
            // Activity, as any other context fails the cast below.
            final DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            final ImageView mimg = mview.findViewById(R.id.img_adapterBanner);
            final TextView mtitle = mview.findViewById(R.id.txt_titulo);
            final LinearLayout mCt = mview.findViewById(R.id.content_titulos);
            final TextView mdesc = mview.findViewById(R.id.txt_desc);

            final TextView mdata = mview.findViewById(R.id.txt_dt);
            final TextView mcat = mview.findViewById(R.id.btn_cat);

            // Half the screen width: a 1080 px wide screen gives a 540 px image.
            mimg.getLayoutParams().height = (metrics.widthPixels * 50) / 100;
            mimg.requestLayout();

            try {
                mdata.setText(UTILS.dataConvert(obj.getData(),context));
            }catch (Exception e){
                e.printStackTrace();
            }

            UTILS.getImageAt(context,obj.getImg(),mimg);
            mtitle.setText(obj.getTitulo());
            mdesc.setText(obj.getDesc());
            mcat.setText(obj.getCat());

            // Measured once the texts are set, at the screen width and their own height.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mdesc.measure(widthSpec,heightSpec);
            mtitle.measure(widthSpec,heightSpec);
            mdata.measure(widthSpec,heightSpec);
            mCt.measure(widthSpec,heightSpec);

            mimg.setOnClickListener(v -> listener.Onclick(obj));

            // Sums the measured heights plus a fixed 30 px, e.g. 40 + 120 + 60 + 200 + 30 = 450;
            // with a 540 px image the pager is told 990 and 450.
            final int totalH = (mdata.getMeasuredHeight() + mdesc.getMeasuredHeight()) + mtitle.getMeasuredHeight() + mCt.getMeasuredHeight() + 30;
            // Runs for each non-last page as it is built, so the most recently built page sets the
            // reported size.
            listener.resizePager((mimg.getLayoutParams().height + totalH),totalH);

        }

        container.addView(mview);

        return mview;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
