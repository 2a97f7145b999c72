package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.EscalarTimeActivity;
import com.alvevan.spfcapp.R;
import com.bumptech.glide.request.RequestOptions;

import data.AtletaData;
import data.PositonData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

/**
 * The athletes to pick from, grouped under their positions in the order the positions come.
 * Athletes already placed in the line-up are shown faded.
 */
public class AdapterPlayerSelector extends RecyclerView.Adapter<AdapterPlayerSelector.ViewHolder> {

    Activity activity;
    /**
     * The athletes in the order shown.
     */
    List<AtletaData> data = new ArrayList<>();
    /**
     * The position title shown above each athlete that starts a group, null for the others.
     */
    List<String> headers = new ArrayList<>();
    /**
     * The athlete placed in each slot of the line-up, by 0-based slot.
     */
    EscalarTimeActivity.AtletaEscalado[] escalados = new EscalarTimeActivity.AtletaEscalado[11];
    Listener listener;

    public AdapterPlayerSelector(Activity activity, List<AtletaData> atletas, List<PositonData> posicoes, Listener listener) {
        this.activity = activity;
        this.listener = listener;

        // An athlete belongs to the position whose name is his "pos"; athletes of no listed
        // position come last, under no title.
        List<AtletaData> semPosicao = new ArrayList<>(atletas);
        for (PositonData posicao : posicoes) {
            boolean first = true;
            for (AtletaData atleta : atletas) {
                if (atleta.getPos() != null && atleta.getPos().equalsIgnoreCase(posicao.getNome())) {
                    data.add(atleta);
                    headers.add(first ? posicao.getNome() : null);
                    first = false;
                    semPosicao.remove(atleta);
                }
            }
        }
        for (AtletaData atleta : semPosicao) {
            data.add(atleta);
            headers.add(null);
        }
    }

    /**
     * Records the athlete placed in a 0-based slot, replacing the slot's former athlete.
     */
    public void addAtleta(int slot, EscalarTimeActivity.AtletaEscalado atleta) {
        // A player moved from another slot leaves it.
        for (int i = 0; i < escalados.length; i++) {
            if (escalados[i] != null && escalados[i].idPlayer == atleta.idPlayer) {
                escalados[i] = null;
            }
        }
        escalados[slot] = atleta;
        notifyDataSetChanged();
    }

    boolean isEscalado(AtletaData atleta) {
        for (EscalarTimeActivity.AtletaEscalado escalado : escalados) {
            if (escalado != null && escalado.idPlayer == atleta.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_player_selector, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AtletaData atleta = data.get(position);

        String header = headers.get(position);
        if (header != null) {
            holder.posicao.setVisibility(View.VISIBLE);
            holder.posicao.setText(header);
        } else {
            holder.posicao.setVisibility(View.GONE);
        }

        UTILS.getImageAt(activity, atleta.getImg(), holder.imagem, new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_placeholderuser)
                .error(R.drawable.ic_placeholderuser));
        holder.nome.setText(atleta.getNome());
        holder.atleta.setAlpha(isEscalado(atleta) ? 0.5f : 1f);

        holder.atleta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.getAtleta(atleta);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface Listener {
        void getAtleta(AtletaData atleta);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView posicao, nome;
        View atleta;
        ImageView imagem;

        public ViewHolder(View itemView) {
            super(itemView);
            posicao = itemView.findViewById(R.id.txt_posicao_selector);
            atleta = itemView.findViewById(R.id.view_atleta_selector);
            imagem = itemView.findViewById(R.id.img_atleta_selector);
            nome = itemView.findViewById(R.id.txt_nome_atleta_selector);
        }
    }
}
