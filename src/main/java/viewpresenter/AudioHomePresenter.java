/*
 * Builds a home-screen card for one audio playlist item. The constructor stores the activity,
 * container and data, then initView gets the view from the parent class, binds the image, title
 * and play button through a ViewHolder, and makes that view the container's only child. Pressing
 * play sends a tracking operation with the item's id, then opens PlaylistActivity.
 */
package viewpresenter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.PlaylistActivity;
import com.alvevan.spfcapp.R;

import data.PlaylistItemData;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class AudioHomePresenter extends MainViewPresenter{
    PlaylistItemData dataModel;
    ViewHolder mHolder;

    public AudioHomePresenter(Activity context, int layout, ViewGroup viewHolder, PlaylistItemData data) {
        this.context = context;
        this.viewHolder = viewHolder;
        this.dataModel = data;
        // dataModel and context must already be set here, because initView calls initValeus, which
        // reads both.
        initView(layout, viewHolder);
    }

    @Override
    protected View initView(int layout, ViewGroup viewHolder) {
        View view = super.initView(layout, viewHolder);
        mHolder = new ViewHolder(view);
        initValeus(dataModel);
        // Clears whatever the container held before, so repeated presenters on one container show
        // a single card.
        viewHolder.removeAllViews();

        viewHolder.addView(view);
        return view;
    }

    void initValeus(final PlaylistItemData data){
        Log.d("HOME", data.toString());
        UTILS.getImageAt(context, data.getImg(), mHolder.audioImage, new RequestOptions().transforms(new RoundedCorners(20)));
        mHolder.audioTittle.setText(data.getTitulo());
        mHolder.audioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking is started before navigation and carries this item's id.
                new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_AUDIOTECA, data.getId()).execute();
                Intent intent = new Intent(context, PlaylistActivity.class);
                intent.putExtra("initFirt", true);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the three child views once so initValeus can bind them without repeated searches.
     */
    class ViewHolder{
        TextView audioTittle;
        ImageView audioImage;
        Button audioPlay;

        public ViewHolder(View view) {
            audioImage = view.findViewById(R.id.img_audio_image);
            audioTittle = view.findViewById(R.id.txt_audio_tittle);
            audioPlay = view.findViewById(R.id.btn_audio_play);
        }
    }
}
