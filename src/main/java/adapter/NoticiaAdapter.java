package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.BannerData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

/**
 * The news centre list, one news card (the home banner's card) per item.
 */
public class NoticiaAdapter extends RecyclerView.Adapter<NoticiaAdapter.ViewHolder> {

    Activity activity;
    List<BannerData> data;
    Listener listener;
    /**
     * The list size at which OnLast was last called, so each end of the list asks once.
     */
    private int lastAsked = -1;

    public NoticiaAdapter(Activity activity, List<BannerData> data, Listener listener) {
        this.activity = activity;
        this.data = new ArrayList<>(data);
        this.listener = listener;
    }

    /**
     * Replaces the news with a first page (a new filter).
     */
    public void ChangeData(List<BannerData> list) {
        data = new ArrayList<>(list);
        lastAsked = -1;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page of news.
     */
    public void AddMoreData(List<BannerData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_banner_news, parent, false);
        // The card fills a banner page; in the list each card takes only its own height.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BannerData noticia = data.get(position);

        UTILS.getImageAt(activity, noticia.getImg(), holder.imagem);
        holder.titulo.setText(noticia.getTitulo());
        holder.desc.setText(noticia.getDesc());
        holder.cat.setText(noticia.getCat());
        // A date that cannot be read is left out.
        try {
            holder.data.setText(UTILS.dataConvert(noticia.getData(), activity));
        } catch (Exception e) {
            holder.data.setText("");
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCick(noticia);
            }
        });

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
        void OnCick(BannerData data);
        void OnLast();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView imagem;
        TextView titulo, desc, data, cat;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            imagem = itemView.findViewById(R.id.img_adapterBanner);
            titulo = itemView.findViewById(R.id.txt_titulo);
            desc = itemView.findViewById(R.id.txt_desc);
            data = itemView.findViewById(R.id.txt_dt);
            cat = itemView.findViewById(R.id.btn_cat);
        }
    }
}
