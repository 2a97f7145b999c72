/*
 * Binds each ProdutoData of a fixed list to a row inflated from adapter_loja_itens. The picture
 * goes through UTILS.getImageAt, with the shop bag icon as both placeholder and error image. The
 * name is set as it comes, and the price line is shown or hidden per item. A tap on a row hands
 * that row's product to the Listener given at construction. The list is copied once in the
 * constructor, and no method changes it afterwards.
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
import com.bumptech.glide.request.RequestOptions;

import data.ProdutoData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

/**
 * A horizontal strip of shop items: picture, name and price in coins.
 */
public class AdapterLojaItens extends RecyclerView.Adapter<AdapterLojaItens.ViewHolder> {

    Context context;
    List<ProdutoData> data;
    Listener listener;

    public AdapterLojaItens(Context context, List<ProdutoData> data, Listener listener) {
        this.context = context;
        // A copy, so later changes to the caller's list do not reach the adapter; showing
        // different items takes a new adapter.
        this.data = new ArrayList<>(data);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_loja_itens, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProdutoData produto = data.get(position);

        UTILS.getImageAt(context, produto.getImg(), holder.imagem, new RequestOptions()
                .placeholder(R.drawable.ic_bag_loja)
                .error(R.drawable.ic_bag_loja));
        holder.nome.setText(produto.getNome());

        // Items without a price (a redeemed item, for example) show no coins line.
        if (produto.getValor() != null && !produto.getValor().isEmpty()) {
            holder.valor.setVisibility(View.VISIBLE);
            // For example, a valor of "150" shows as "150", a space and the moedas string.
            holder.valor.setText(produto.getValor() + " " + context.getString(R.string.moedas));
        } else {
            // Visibility is set in both branches because holders are recycled, so a row that had a
            // price must hide the line again. GONE also frees the line's space.
            holder.valor.setVisibility(View.GONE);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // produto is the final local captured at bind time, so the click reports the item
                // this holder was last bound to.
                listener.OnClick(produto);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface Listener {
        void OnClick(ProdutoData produto);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView imagem;
        TextView nome, valor;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            imagem = itemView.findViewById(R.id.img_item_loja);
            nome = itemView.findViewById(R.id.txt_nome_item_loja);
            valor = itemView.findViewById(R.id.txt_valor_item_loja);
        }
    }
}
