/*
 * Binds each PartidaData of a fixed list to a row inflated from the layout id the caller gives, so
 * one adapter can serve differently styled lists. Each row gets both crests, the score with dashes
 * for unknown goals, the title and the formatted date. A tap passes only the match id to the
 * Listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.PartidaData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

/**
 * The last results: the two crests with the score, the competition and the date. The row layout
 * is the caller's.
 */
public class LastResultAdapter extends RecyclerView.Adapter<LastResultAdapter.ViewHolder> {

    Context context;
    List<PartidaData> data;
    int layout;
    Listener listener;

    public LastResultAdapter(Context context, List<PartidaData> data, int layout, Listener listener) {
        this.context = context;
        this.data = new ArrayList<>(data);
        this.layout = layout;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any layout works only if it has every id ViewHolder looks up; a missing one leaves that
        // field null, and binding then fails on it.
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PartidaData partida = data.get(position);

        UTILS.getImageAt(context, partida.getClubeImg1(), holder.clube1);
        UTILS.getImageAt(context, partida.getClubeImg2(), holder.clube2);
        // For example, gols1 "3" with gols2 null shows as "3 x -".
        holder.placar.setText((partida.getGols1() != null ? partida.getGols1() : "-")
                + " x " + (partida.getGols2() != null ? partida.getGols2() : "-"));
        holder.titulo.setText(partida.getTitle() != null ? partida.getTitle() : "");
        // The raw date goes to UTILS.formatDateFromDB only when present; null leaves the text
        // empty.
        holder.data.setText(partida.getDataHora() != null ? UTILS.formatDateFromDB(partida.getDataHora()) : "");

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id goes out, so a listener that needs more of the match has to look it
                // up by that id.
                listener.onClick(partida.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface Listener {
        void onClick(int id);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView clube1, clube2;
        TextView placar, titulo, data;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            clube1 = itemView.findViewById(R.id.img_clube_1_result);
            placar = itemView.findViewById(R.id.txt_placar_result);
            clube2 = itemView.findViewById(R.id.img_clube_2_result);
            titulo = itemView.findViewById(R.id.txt_titulo_result);
            data = itemView.findViewById(R.id.txt_data_result);
        }
    }
}
