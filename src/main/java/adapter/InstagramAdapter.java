/*
 * Shows each InstagramData as a circle-cropped thumbnail, loaded from its display_url into an
 * adapter_instagram row. A tap hands the story to the Listener. The list is copied at construction
 * and never changed afterwards.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;
import com.bumptech.glide.request.RequestOptions;

import data.InstagramData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

/**
 * The stories strip: a round thumbnail per story.
 */
public class InstagramAdapter extends RecyclerView.Adapter<InstagramAdapter.ViewHolder> {

    Context context;
    List<InstagramData> data;
    Listener listener;

    public InstagramAdapter(Context context, List<InstagramData> data, Listener listener) {
        this.context = context;
        // A copy, so the caller changing its list later does not change what is shown.
        this.data = new ArrayList<>(data);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_instagram, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final InstagramData story = data.get(position);

        // circleCrop makes the thumbnail round whatever the source image's shape.
        UTILS.getImageAt(context, story.getDisplay_url(), holder.imagem, new RequestOptions().circleCrop());
        // The click is on the image view, not the whole row, so only a tap on the thumbnail
        // reaches OnClick.
        holder.imagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnClick(story);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface Listener {
        void OnClick(InstagramData data);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imagem;

        public ViewHolder(View itemView) {
            super(itemView);
            imagem = itemView.findViewById(R.id.img_story);
        }
    }
}
