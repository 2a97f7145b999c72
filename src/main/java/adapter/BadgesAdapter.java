/*
 * Shows badge images in a RecyclerView, drawing owned badges in full colour and all others in
 * greyscale. It works on the list it was given, growing or clearing it through addBadges. It tells
 * the Listener when a badge is tapped and when the last row is bound, so the caller can load more
 * badges.
 */
package adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.BadgeData;

import java.util.List;

import utils.UTILS;

public class BadgesAdapter extends RecyclerView.Adapter<BadgesAdapter.ViewHolder> {

    Context context;
    List<BadgeData> data;
    Listener listener;

    public BadgesAdapter(Context context,List<BadgeData> badges,Listener listener){
        this.data = badges;
        this.context = context;
        this.listener = listener;
    }


    /**
     * A null argument empties the list, because removing all of data's elements from data leaves
     * nothing. Otherwise the new badges are appended after the current ones.
     */
    public void addBadges(List<BadgeData> badges) {
        if(badges == null) {
            data.removeAll(data);
            notifyDataSetChanged();
        } else {
            data.addAll(badges);
            notifyDataSetChanged();
        }
    }



    @Override
    public BadgesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_badge_item, parent, false);
        return new BadgesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BadgesAdapter.ViewHolder holder, int position) {
        // Fires each time the final position is bound, so rebinding that row calls OnEndOfList
        // again.
        if(position >= (data.size()-1)){
            listener.OnEndOfList();
        }

        BadgeData badge = data.get(position);

        UTILS.getImageAt(context,badge.getImg(),holder.image);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 renders greyscale and saturation 1 leaves colours unchanged; only
        // getOwned() == 1 counts as owned.
        matrix.setSaturation(0);

        ColorMatrix matrix2 = new ColorMatrix();
        matrix2.setSaturation(1);

        if(badge.getOwned() == 1){
            holder.image.setColorFilter(new ColorMatrixColorFilter(matrix2));
        }else {
            holder.image.setColorFilter(new ColorMatrixColorFilter(matrix));
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnClick(badge);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    public interface Listener {
        void OnClick(BadgeData badgeData);
        void OnEndOfList();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_image_gallery);
        }

    }
}
