/*
 * Shows video cards in a RecyclerView. Regular videos use one layout, and the trailing item
 * flagged isLast uses another and acts as a see-more button. Cards are sized from the screen
 * width: tall cards in category mode, and fixed-width cards for horizontal rows otherwise. Taps go
 * to the Listener, either with the tapped video or, for the trailing item, with the category of
 * the first video in the list. The context must be an Activity, because binding reads the display
 * metrics through it.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.VideosData;

import java.util.ArrayList;

import utils.UTILS;

public class AdapterVideos extends RecyclerView.Adapter<AdapterVideos.ViewHolder> {

    private Context context;
    private ArrayList<VideosData>videos;
    private Listener listener;
    /**
     * Set only by the second constructor; it selects height-based sizing instead of width-based
     * sizing.
     */
    private boolean isCategoria = false;
    /**
     * Set only by the first constructor; it is compared with the recomendados string to collapse
     * the trailing item.
     */
    private String cat = "";

    public AdapterVideos(Context context , ArrayList<VideosData> videos,String cat,Listener listener) {

        this.context = context;
        this.videos = videos;
        this.listener = listener;
        this.cat = cat;
    }

    public AdapterVideos(Context context , ArrayList<VideosData> videos,boolean isCategoria,Listener listener) {

        this.context = context;
        this.videos = videos;
        this.listener = listener;
        this.isCategoria = isCategoria;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       View v;
       // getItemViewType returns 1 for regular videos; any other value, which in practice is 2,
       // inflates the trailing-item layout.
       if(viewType == 1) v = LayoutInflater.from(context).inflate(R.layout.adapter_video, parent, false);
       else  v = LayoutInflater.from(context).inflate(R.layout.adapter_videos_last_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        VideosData video = videos.get(position);

        // In the recomendados list the trailing item is given zero width, so it takes no room in
        // the row.
        if(cat.equals(context.getResources().getString(R.string.recomendados)) && video.isLast()){
            holder.item.getLayoutParams().width = 0;
            holder.item.requestLayout();
        } else {
           holder.item.setVisibility(View.VISIBLE);
            // SHOW BUTTON LOAD MORE AT THE END OF LISTING IF IS RELATED VIDEOS
            if (!video.isLast()) {

                UTILS.getImageAt(context, video.getImg(), holder.img);
                // The contentTop overlay is shown only for videos flagged std.
                if (video.isStd()) holder.contentTop.setVisibility(View.VISIBLE);
                else holder.contentTop.setVisibility(View.GONE);
                holder.categoria.setText(video.getCategoria());
                holder.titulo.setText(video.getTitulo());

                // A std video reaches onClickItem only when it is also premium, and taps on other
                // std videos are ignored. Non-std videos always reach onClickItem.
                holder.item.setOnClickListener(view -> {
                    if (video.isStd()) {
                        if (video.isPremium()) listener.onClickItem(video);
                    } else listener.onClickItem(video);
                });

                if(isCategoria){
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels; // CALCULA O TAMANHO BASE PARA CADA ITEM DA LISTA ((TELA) / 1.2)
                    // Example: on a 1080 px wide screen the card height becomes (int)(1080 / 1.2)
                    // = 900 px.
                    holder.item.getLayoutParams().height = (int) (width/1.2);
                    holder.item.requestLayout();
                } else {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels; // CALCULA O TAMANHO BASE PARA CADA ITEM DA LISTA ((TELA) / 2.5)
                    // Here the container rather than the card gets the width: 1080 px / 2.5 gives
                    // 432 px.
                    holder.container.getLayoutParams().width = (int) (width/2.5);
                    holder.item.requestLayout();
                }

            } else { //ITEM RESPONSÁVEL PELO BOTÃO VER MAIS NO FINAL DA LISTA QUANDO EXIBIR VIDEOS RELACIONADOS!

                if(isCategoria){
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels; // CALCULA O TAMANHO BASE PARA CADA ITEM DA LISTA ((TELA) / 1.2)
                    holder.item.getLayoutParams().height = (int) (width/1.2);
                    holder.item.requestLayout();
                } else {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels; // CALCULA O TAMANHO BASE PARA CADA ITEM DA LISTA ((TELA) / 2.5)
                    // The trailing item sets the card's own width with the same screen / 2.5
                    // divisor that the regular cards use.
                    holder.item.getLayoutParams().width = (int) (width/2.5);
                    holder.item.requestLayout();
                }
                // The category comes from the first video in the list, not from the trailing item;
                // concatenating an empty string turns getCat's value into a String.
                holder.item.setOnClickListener(view -> listener.onClickLastItem(videos.get(0).getCat()+"",videos.get(0).getCategoria()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Selects the layout in onCreateViewHolder: 2 for an isLast item, 1 for every other item.
        if(videos.get(position).isLast()) return 2;
        else return 1;
    }

    /**
     * onClickItem receives the tapped video; onClickLastItem receives the first video's cat as a
     * String and its categoria label.
     */
    public interface Listener{
        void onClickItem(VideosData video);
        void onClickLastItem(String cat,String categoria);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        CardView item;
        ImageView img, tag_exclusivo;
        TextView categoria, titulo;
        LinearLayout container;
        ConstraintLayout contentTop;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            item = itemView.findViewById(R.id.item);
            img = itemView.findViewById(R.id.img);
            tag_exclusivo = itemView.findViewById(R.id.tag_exclusivo);
            categoria = itemView.findViewById(R.id.categoria);
            titulo = itemView.findViewById(R.id.titulo);
            container = itemView.findViewById(R.id.container);
            contentTop = itemView.findViewById(R.id.content_top);
        }

    }
}
