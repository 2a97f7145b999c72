/*
 * Shows each PalpiteDetailData of a fixed list in an adapter_palpite_detail row. Each row holds
 * the question, the user's answer and the real result, each after a fixed Portuguese label, plus a
 * hit or miss icon. The list is copied in the constructor and never changed, and rows have no
 * click handling.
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

import data.PalpiteDetailData;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of a past guess: the user's answer, the real result and whether it was a hit.
 */
public class AdapterPalpiteDetail extends RecyclerView.Adapter<AdapterPalpiteDetail.ViewHolder> {

    Activity activity;
    List<PalpiteDetailData> data;

    public AdapterPalpiteDetail(Activity activity, List<PalpiteDetailData> data) {
        this.activity = activity;
        // A copy, so changes the caller later makes to its list do not reach the adapter.
        this.data = new ArrayList<>(data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_palpite_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PalpiteDetailData detail = data.get(position);

        holder.pergunta.setText(detail.getPergunta());
        // A null answer shows as a dash after the label; plain string concatenation would print
        // the word null.
        holder.palpite.setText("Seu palpite: " + (detail.getPalpite() != null ? detail.getPalpite() : "-"));
        holder.resposta.setText("Resultado: " + (detail.getResposta() != null ? detail.getResposta() : "-"));
        // acerto 1 marks a hit; anything else a miss.
        holder.status.setImageResource(detail.getAcerto() == 1 ? R.drawable.ic_correct : R.drawable.ic_incorrect);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView pergunta, palpite, resposta;
        ImageView status;

        public ViewHolder(View itemView) {
            super(itemView);
            pergunta = itemView.findViewById(R.id.txt_pergunta_detail);
            palpite = itemView.findViewById(R.id.txt_palpite_detail);
            resposta = itemView.findViewById(R.id.txt_resposta_detail);
            status = itemView.findViewById(R.id.img_status_detail);
        }
    }
}
