/*
 * Lists the playlist's audios with a rounded picture, title, formatted date and length, and pages
 * more in as the user scrolls. Rows are only ever appended, through addPlaylists, and
 * onBindViewHolder calls LastItem once per list size when the last row is bound, so the screen can
 * load the next page. A tap reports the row's current adapter position together with its item
 * through onClick(position, data).
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import data.PlaylistItemData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

/**
 * The audio playlist: picture, title, date and length of each audio. A tap plays it.
 */
public class PlaylistItemsAdapter extends RecyclerView.Adapter<PlaylistItemsAdapter.ViewHolder> {

    Activity activity;
    List<PlaylistItemData> data;
    Listener listener;
    /**
     * The list size at which LastItem was last called, so each end of the list asks once.
     */
    private int lastAsked = -1;

    public PlaylistItemsAdapter(Activity activity, List<PlaylistItemData> data, Listener listener) {
        this.activity = activity;
        // Copied, so addPlaylists changes only this adapter's list; a null list throws here.
        this.data = new ArrayList<>(data);
        this.listener = listener;
    }

    /**
     * Appends a further page of audios.
     */
    public void addPlaylists(List<PlaylistItemData> list) {
        // An empty page leaves the size equal to lastAsked, so LastItem is not called again until
        // more rows arrive.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Example: with 15 audios and a page of 5, start is 15 and rows 15 to 19 are announced as
        // inserted.
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_playlist_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PlaylistItemData audio = data.get(position);

        // RoundedCorners(20) rounds the picture's corners with a 20 pixel radius before it is
        // shown.
        UTILS.getImageAt(activity, audio.getImg(), holder.imagem, new RequestOptions().transforms(new RoundedCorners(20)));
        holder.titulo.setText(audio.getTitulo());
        // A null date or length is shown as empty text, so a recycled row never keeps the values
        // of the audio it showed before.
        holder.data.setText(audio.getDataHora() != null ? UTILS.formatDateFromDB(audio.getDataHora()) : "");
        holder.duracao.setText(audio.getDuracao() != null ? audio.getDuracao() : "");

        // getAdapterPosition is read at tap time, so it is the row's current place rather than the
        // bound position; it is RecyclerView.NO_POSITION (-1) when the row has no current place in
        // the adapter.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the audio's index in the playlist the player plays from.
                listener.onClick(holder.getAdapterPosition(), audio);
            }
        });

        // Example: with 15 audios, binding position 14 calls LastItem and sets lastAsked to 15; it
        // asks again only after the list grows and its new last row is bound.
        if (position >= data.size() - 1 && lastAsked != data.size()) {
            lastAsked = data.size();
            listener.LastItem();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * onClick(position) opens the player on what it plays; the rows use onClick(position, data).
     */
    public interface Listener {
        void LastItem();
        void onClick(int position);
        void onClick(int position, PlaylistItemData data);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView imagem;
        TextView titulo, data, duracao;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            imagem = itemView.findViewById(R.id.img_audio_playlist);
            titulo = itemView.findViewById(R.id.txt_titulo_playlist);
            data = itemView.findViewById(R.id.txt_data_playlist);
            duracao = itemView.findViewById(R.id.txt_duracao_playlist);
        }
    }
}
