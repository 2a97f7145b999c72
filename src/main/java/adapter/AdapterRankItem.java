/*
 * Shows RankData rows, each with rank number, round picture, name, a fan level label chosen by
 * isSocioTorcedor, and the score. The row whose id equals userId gets a highlight colour. Paging
 * runs through the Listener: binding the last row calls onLastItem once per list size. addData
 * appends the next page and newData replaces everything with a first page. Both take a userId, so
 * the highlighted row can change with each load.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;
import com.bumptech.glide.request.RequestOptions;

import data.RankData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

/**
 * A ranking: position, picture, name, level and score of each fan. The row of the signed-in user
 * (userId) is highlighted.
 */
public class AdapterRankItem extends RecyclerView.Adapter<AdapterRankItem.ViewHolder> {

    Activity activity;
    List<RankData> data;
    int userId;
    Listener listener;
    /**
     * The list size at which onLastItem was last called, so each end of the list asks once.
     */
    private int lastAsked = -1;

    public AdapterRankItem(Activity activity, List<RankData> data, int userId, Listener listener) {
        this.activity = activity;
        this.data = new ArrayList<>(data);
        this.userId = userId;
        this.listener = listener;
    }

    /**
     * Replaces the ranking with a first page; null empties it.
     */
    public void newData(List<RankData> list, int userId) {
        // userId is stored before the full rebind from notifyDataSetChanged, so every row is
        // highlighted against the new id.
        this.userId = userId;
        data = list != null ? new ArrayList<>(list) : new ArrayList<>();
        // Reset so the replacement list can ask for its next page even when its size equals the
        // old one's.
        lastAsked = -1;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page of the ranking.
     */
    public void addData(List<RankData> list, int userId) {
        // The id is stored even for an empty page. Only the appended rows are rebound, so rows
        // already on screen pick up a changed id's highlight only when they are bound again.
        this.userId = userId;
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_rank_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RankData rank = data.get(position);

        holder.posicao.setText(String.valueOf(rank.getRank()));
        UTILS.getImageAt(activity, rank.getImg(), holder.imagem, new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_placeholderuser)
                .error(R.drawable.ic_placeholderuser));
        holder.nome.setText(rank.getNome());
        holder.nivel.setText(rank.isSocioTorcedor() ? "Sócio Torcedor" : "Torcedor");
        holder.pontos.setText(String.valueOf(rank.getScore()));
        // The other rows are set to transparent because holders are recycled; without that, a
        // reused highlighted row would keep the highlight colour.
        holder.view.setBackgroundColor(rank.getId() == userId ? Color.parseColor("#FFE0E0") : Color.TRANSPARENT);

        // Fires once per list size. With 50 rows, binding row 49 sets lastAsked to 50 and calls
        // onLastItem; after a page of 50 is appended, row 99 calls it again.
        if (position >= data.size() - 1 && lastAsked != data.size()) {
            lastAsked = data.size();
            listener.onLastItem();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface Listener {
        void onLastItem();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView posicao, nome, nivel, pontos;
        ImageView imagem;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            posicao = itemView.findViewById(R.id.txt_posicao_rank);
            imagem = itemView.findViewById(R.id.img_user_rank);
            nome = itemView.findViewById(R.id.txt_nome_rank);
            nivel = itemView.findViewById(R.id.txt_nivel_rank);
            pontos = itemView.findViewById(R.id.txt_pontos_rank);
        }
    }
}
