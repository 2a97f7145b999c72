/*
 * Shows QuizCategoriaData rows with picture, title, description and progress text, faded to half
 * opacity when the category is not active. More rows come in pages: binding the last row calls
 * OnLastItem once per list size, and the caller then appends with addCategoria. changeCategoria
 * starts over with a new first page. A tap passes the category's fields one by one to OnClick,
 * inactive categories included, so what an inactive tap does is up to the listener.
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

import data.QuizCategoriaData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

/**
 * The quiz categories: picture, name, description and the user's progress. Categories not open
 * yet are shown faded.
 */
public class AdapterQuizCategoria extends RecyclerView.Adapter<AdapterQuizCategoria.ViewHolder> {

    Context context;
    List<QuizCategoriaData> data;
    Listener listener;
    /**
     * The list size at which OnLastItem was last called, so each end of the list asks once.
     */
    private int lastAsked = -1;

    public AdapterQuizCategoria(Context context, List<QuizCategoriaData> data, Listener listener) {
        this.context = context;
        // A copy, so the caller's list and the adapter's list change independently.
        this.data = new ArrayList<>(data);
        this.listener = listener;
    }

    /**
     * Appends a further page of categories.
     */
    public void addCategoria(List<QuizCategoriaData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Replaces the categories with a first page.
     */
    public void changeCategoria(List<QuizCategoriaData> list) {
        // list must not be null, since the ArrayList copy constructor throws on null;
        // addCategoria, by contrast, ignores a null page.
        data = new ArrayList<>(list);
        // Reset so the new first page can ask for its next page even if it has the same size as
        // the list it replaces. Without the reset, a new page of 10 after a list of 10 would never
        // call OnLastItem.
        lastAsked = -1;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_quiz_categoria, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final QuizCategoriaData categoria = data.get(position);

        UTILS.getImageAt(context, categoria.getImg(), holder.imagem);
        holder.titulo.setText(categoria.getTitulo());
        holder.descricao.setText(categoria.getDescricao());
        holder.progresso.setText(categoria.getProgresso());
        // Alpha is set for both states because holders are recycled; otherwise a holder last bound
        // to an inactive category would stay faded.
        holder.view.setAlpha(categoria.isAtivo() ? 1f : 0.5f);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields come from the category captured at bind time, so the listener gets
                // the values of the row the holder shows.
                listener.OnClick(categoria.getId(), categoria.getTitulo(), categoria.getDescricao(),
                        categoria.getQuantidade(), categoria.getProgresso(), categoria.getImg(),
                        categoria.getColor(), categoria.isAtivo());
            }
        });

        // Fires when the final row is bound, once per list size. With 15 rows, OnLastItem is
        // called when row 14 binds, then not again until rows are added or the list is replaced.
        if (position >= data.size() - 1 && lastAsked != data.size()) {
            lastAsked = data.size();
            listener.OnLastItem();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface Listener {
        void OnClick(int id, String titulo, String desc, String quantidade, String progresso, String url, int color, boolean ativo);
        void OnLastItem();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView imagem;
        TextView titulo, descricao, progresso;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            imagem = itemView.findViewById(R.id.img_quiz_categoria);
            titulo = itemView.findViewById(R.id.txt_titulo_quiz_categoria);
            descricao = itemView.findViewById(R.id.txt_descricao_quiz_categoria);
            progresso = itemView.findViewById(R.id.txt_progresso_quiz_categoria);
        }
    }
}
