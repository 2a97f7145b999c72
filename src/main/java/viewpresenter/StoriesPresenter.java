/*
 * Shows Instagram stories as a horizontal list and opens a tapped story in a dialog. initValues
 * builds an InstagramAdapter whose click callback calls showStories and then sends a tracking
 * event. showStories inflates the dialog layout and loads the story image with Glide. When the
 * story has a video source, it loads that into a WebView that becomes visible once the page
 * finishes.
 */
package viewpresenter;

import adapter.InstagramAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.R;

import data.InstagramData;

import java.util.List;

import utils.AsyncOperation;
import utils.TRACKING;

public class StoriesPresenter extends MainViewPresenter {

    ViewHolder mHolder;
    List<InstagramData> dataModel;

    public StoriesPresenter(Activity context, int layout, ViewGroup view, List<InstagramData> dataModel){
        this.context = context;
        viewHolder = view;
        this.dataModel = dataModel;

        initView(layout,view);
    }

    @Override
    protected View initView(int layout, android.view.ViewGroup viewGroup) {
        //Configura o mainView
        View holderView = super.initView(layout,viewGroup);
        mHolder = new ViewHolder(holderView);

        initValues(dataModel);

        viewGroup.removeAllViews();
        viewGroup.addView(holderView);

        return holderView;
    }

    /**
     * INICIA OS VALORES NA TELA
     * @param storiesData
     */
    void initValues(List<InstagramData> storiesData){

        InstagramAdapter instagramAdapter = new InstagramAdapter(context, storiesData, new InstagramAdapter.Listener() {
            @Override
            public void OnClick(InstagramData data) {
                // The dialog is shown before the tracking event is sent.
                showStories(data);

                new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_STORIES_EXPAND).execute();
            }
        });

        mHolder.instagram.setAdapter(instagramAdapter);
        mHolder.instagram.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

    }

    void showStories(InstagramData story){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with no parent because the dialog builder places the view through setView.
        View stories = context.getLayoutInflater().inflate(R.layout.dialog_instagram, null);

        ImageView storyImg = stories.findViewById(R.id.img_storie);
        WebView storyVideo = stories.findViewById(R.id.img_storie_video);

        // The image is loaded for every story; the video view is shown only once its page has
        // loaded.
        Glide.with(context).load(story.getDisplay_url()).into(storyImg);
        if(story.getVideo_src() != null) {
            storyVideo.loadUrl(story.getVideo_src());
            storyVideo.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Mostra o vídeo quando a página termina de carregar
                    storyVideo.setVisibility(View.VISIBLE);

                }
            });
        }

        builder.setView(stories);

        AlertDialog show = builder.create();
        // getWindow is available once create has run. The transparent background lets the dialog
        // layout's own edges show in place of the default frame.
        show.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        show.show();
    }

    class ViewHolder{

        RecyclerView instagram;

        public ViewHolder(View view){
            instagram = view.findViewById(R.id.recycler_stories);
        }

    }

}
