/*
 * Binds each quiz to a card showing its group, question and image, plus one result row per answer.
 * Each row has a bar and the answer's percentage share of all votes. onBindViewHolder first sums
 * the answer quantities, then inflates a row per answer into the card's results container and
 * scales each bar against that sum. Card colours cycle every three positions.
 */
package adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.QuizData;
import data.RespostasData;

import java.text.DecimalFormat;
import java.util.List;

import utils.UTILS;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.ViewHolder> {

    Context context;
    List<QuizData> data;

    public QuizAdapter(Context context, List<QuizData> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_card_pesquisa_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        QuizData quiz = data.get(position);
        holder.txtTitle.setText(quiz.getGrupo());
        holder.txtDescription.setText(quiz.getPergunta());

        UTILS.getImageAt(context, quiz.getImg(), holder.background);
        // Positions 0, 3, 6 get the red overlay with white text; 1, 4, 7 the white overlay with
        // black text; 2, 5, 8 the black overlay with white text.
        switch (position % 3){
            case 0:
                holder.foreground.setBackgroundColor(context.getResources().getColor(R.color.colorButtonRedTransp2));
                holder.txtTitle.setTextColor(context.getResources().getColor(R.color.colorWhite));
                holder.txtDescription.setTextColor(context.getResources().getColor(R.color.colorWhite));
                break;
            case 1:
                holder.foreground.setBackgroundColor(context.getResources().getColor(R.color.colorButtonWhiteTransp));
                holder.txtTitle.setTextColor(context.getResources().getColor(R.color.colorBlackLetter));
                holder.txtDescription.setTextColor(context.getResources().getColor(R.color.colorBlackLetter));
                break;
            case 2:
                holder.foreground.setBackgroundColor(context.getResources().getColor(R.color.colorButtonBlackTransp));
                holder.txtTitle.setTextColor(context.getResources().getColor(R.color.colorWhite));
                holder.txtDescription.setTextColor(context.getResources().getColor(R.color.colorWhite));
                break;
        }

        // Sum of all answer quantities. It is both the bar maximum and the percentage divisor, so
        // the bars of one quiz share one scale.
        int total = 0;
        for(RespostasData r : quiz.getRespostas()){
            total += r.getQtd();
        }

        Log.d("Pesquisa", "Quantidade:" + total);
        // A recycled holder still has the rows of the quiz it showed before.
        holder.viewResults.removeAllViews();
        for(RespostasData r : quiz.getRespostas()){
            View viewAnswer = LayoutInflater.from(context).inflate(R.layout.adapter_answer, null, false);
            ProgressBar progressBar = viewAnswer.findViewById(R.id.progress_answer);
            TextView txtAnswer = viewAnswer.findViewById(R.id.txt_answer);
            TextView txtPorc = viewAnswer.findViewById(R.id.txt_porc);

            txtAnswer.setText(r.getResposta());

            progressBar.setVisibility(View.VISIBLE);
            // With max set to the total, the filled part is the answer's share: quantity 3 of
            // total 8 fills 3/8 of the bar.
            progressBar.setMax(total);
            progressBar.setProgress(r.getQtd());


            // Example: 3 of 8 gives 37.5, and the ##.## pattern prints at most two decimals with
            // no trailing zeros, so the text is 37.5%. 1 of 3 gives 33.33%.
            float porc = (((float)r.getQtd()/(float)total) * 100);
            DecimalFormat df = new DecimalFormat("##.##");
            String res = df.format(porc) + "%";

            Log.d("Home", "quant: " + r.getQtd() + " max: " + total + "porc" + Math.round(porc) + "%");
            txtPorc.setVisibility(View.VISIBLE);
            txtPorc.setText(res);

            holder.viewResults.addView(viewAnswer);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the card's views once per inflated view, so binding a recycled card does not search
     * the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView background, foreground;
        TextView txtTitle, txtDescription;
        LinearLayout viewResults;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.background = itemView.findViewById(R.id.img_pesquisa_back);
            this.foreground = itemView.findViewById(R.id.img_foreground);
            this.txtTitle = itemView.findViewById(R.id.txt_nome_quiz);
            this.txtDescription = itemView.findViewById(R.id.txt_description_quiz);
            this.viewResults = itemView.findViewById(R.id.view_results_quiz);
        }
    }
}
