/*
 * Lists PalpiteData rows and grows page by page. The caller passes a first page to the
 * constructor, and binding the last row asks the Listener's OnLast for more. The caller answers by
 * passing the next page to ChangeList. Each row shows championship and round, both crests, the
 * score, the hit count and the coins, with fixed fallbacks for missing values. A tap hands that
 * guess to OnClick, and lastAsked keeps OnLast to one call per list size.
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

import data.PalpiteData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

/**
 * The user's past guesses, one match each: championship and round, the crests with the final
 * score, the hits and the coins won.
 */
public class AdapterPalpitesList extends RecyclerView.Adapter<AdapterPalpitesList.ViewHolder> {

    Activity activity;
    List<PalpiteData> data;
    Listener listener;
    /**
     * The list size at which OnLast was last called, so each end of the list asks once.
     */
    private int lastAsked = -1;

    public AdapterPalpitesList(Activity activity, List<PalpiteData> data, Listener listener) {
        this.activity = activity;
        this.data = new ArrayList<>(data);
        this.listener = listener;
    }

    /**
     * Appends a further page to the list.
     */
    public void ChangeList(List<PalpiteData> list) {
        // A null or empty page adds nothing and leaves lastAsked equal to the current size, so
        // OnLast is not asked again and paging stops there.
        if (list == null || list.isEmpty()) {
            return;
        }
        // start is the index of the first new row. With 20 rows shown and 10 appended, rows 20 to
        // 29 are announced as inserted, and the existing rows are not rebound.
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_palpites_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PalpiteData palpite = data.get(position);

        // With no round the separator is dropped too, so the title is just the championship, or
        // empty when both are null.
        String rodada = palpite.getRodada() != null ? " - " + palpite.getRodada() : "";
        holder.campeonato.setText((palpite.getCampeonato() != null ? palpite.getCampeonato() : "") + rodada);

        UTILS.getImageAt(activity, palpite.getTime1img(), holder.time1);
        UTILS.getImageAt(activity, palpite.getTime2img(), holder.time2);
        // A missing goal count shows as a dash, for example "2 x -".
        holder.placar.setText((palpite.getGolsClube1() != null ? palpite.getGolsClube1() : "-")
                + " x " + (palpite.getGolsClube2() != null ? palpite.getGolsClube2() : "-"));

        holder.acertos.setText("Acertos: " + (palpite.getAcertos() != null ? palpite.getAcertos() : "0"));
        // Coins get a plus sign, for example "+30"; null leaves the text empty rather than a bare
        // plus.
        holder.moedas.setText(palpite.getMoedas() != null ? "+" + palpite.getMoedas() : "");

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnClick(palpite);
            }
        });

        // Only the last index passes the first test, and the lastAsked test stops rebinds of that
        // row, as when scrolling back and forth, from asking again. With 20 rows, binding row 19
        // sets lastAsked to 20 and calls OnLast once. After 10 more are appended, binding row 29
        // calls it again.
        if (position >= data.size() - 1 && lastAsked != data.size()) {
            lastAsked = data.size();
            listener.OnLast();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface Listener {
        void OnClick(PalpiteData data);
        void OnLast();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView campeonato, placar, acertos, moedas;
        ImageView time1, time2;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            campeonato = itemView.findViewById(R.id.txt_campeonato_palpite);
            time1 = itemView.findViewById(R.id.img_time1_palpite);
            placar = itemView.findViewById(R.id.txt_placar_palpite);
            time2 = itemView.findViewById(R.id.img_time2_palpite);
            acertos = itemView.findViewById(R.id.txt_acertos_palpite);
            moedas = itemView.findViewById(R.id.txt_moedas_palpite);
        }
    }
}
