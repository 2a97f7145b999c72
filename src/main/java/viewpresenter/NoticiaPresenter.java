/*
 * Shows news banners in a swipeable pager with indicator tabs, plus a link that opens the full
 * news list. The constructor stores its inputs before initView, which inflates the layout, binds
 * the views, runs initValues and then replaces the container's contents. A banner tap goes to one
 * of three destinations. The adapter can also ask the presenter to resize the pager and shift the
 * indicator.
 */
package viewpresenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.alvevan.spfcapp.CentralNoticiasActivity;
import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.NoticiaActivity;
import com.alvevan.spfcapp.R;
import com.google.android.material.tabs.TabLayout;

import data.BannerData;

import java.util.List;

import pager.BannerAdapter;

import utils.AsyncOperation;
import utils.TRACKING;

public class NoticiaPresenter extends MainViewPresenter {

    ViewHolder mHolder;
    List<BannerData> dataModel;

    public NoticiaPresenter(Activity context, int layout, ViewGroup view, List<BannerData> dataModel){
        this.context = context;
        viewHolder = view;
        this.dataModel = dataModel;

        initView(layout,view);
    }

    @Override
    protected View initView(int layout, ViewGroup view) {
        //Configura o mainView
        View holderView = super.initView(layout,view);
        mHolder = new ViewHolder(holderView);

        //Inicia os valores da tela
        initValues(dataModel);

        //Adiciona os itens na tela
        view.removeAllViews();
        view.addView(holderView);

        return holderView;
    }

    /**
     * Inicia os valores na tela (textos, cores, imagens, etc...)
     * @param bannerData so banner
     */
    void initValues(List<BannerData> bannerData){

        BannerAdapter bannerPager = new BannerAdapter(context,bannerData, new BannerAdapter.Listener() {

            @Override
            public void Onclick(BannerData bannerData) {

                // A banner flagged by isHasLast opens the news list and sends no tracking event.
                // Any other banner opens its url in an external viewer if one is set, or
                // NoticiaActivity by id if not, and is then tracked with the banner id.
                if(bannerData.isHasLast()){

                    Intent i = new Intent(context, CentralNoticiasActivity.class);
                    context.startActivity(i);
                } else{
                    if(bannerData.getUrl() != null){

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(bannerData.getUrl()));
                        context.startActivity(i);

                    } else {
                        Intent i = new Intent(context, NoticiaActivity.class);
                        i.putExtra("id", bannerData.getId());
                        context.startActivity(i);
                    }

                    new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_NOTICIAOPEN, bannerData.getId()).execute();
                }

            }

            @Override
            public void resizePager(int size, int margin) {
                // The adapter supplies a height for the pager and a bottom margin for the tab
                // strip. requestLayout is needed for the changed params to be applied.
                mHolder.bannerNews.getLayoutParams().height = size;
                mHolder.bannerNews.requestLayout();

                // This cast requires the tab strip's layout params to be margin params, which
                // depends on the layout of its parent.
                ViewGroup.MarginLayoutParams llParams = ((ViewGroup.MarginLayoutParams) mHolder.tabBanner.getLayoutParams());
                llParams.bottomMargin = margin;
                mHolder.tabBanner.requestLayout();
            }
        });

        mHolder.bannerNews.setAdapter(bannerPager);
        // The true flag keeps the tabs in step when the pager's adapter changes.
        mHolder.tabBanner.setupWithViewPager(mHolder.bannerNews,true);

        mHolder.seeAllNoticias.setOnClickListener((view) -> {

            //Operação de abrir todas as notícias
            new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_DESTAQUES_VERTODOS).execute();

            Intent intent = new Intent(context, CentralNoticiasActivity.class);
            context.startActivity(intent);
        });
    }

    static class ViewHolder{
        TabLayout tabBanner;
        ViewPager bannerNews;
        View seeAllNoticias;

        public ViewHolder(View view){
            tabBanner = view.findViewById(R.id.tab_banner);
            bannerNews = view.findViewById(R.id.pager_banner_imgs);
            seeAllNoticias = view.findViewById(R.id.txt_ver_todos_noticia);
        }
    }

}
