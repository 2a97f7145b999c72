/*
 * Binds redeemed voucher items to rows showing a title, subtitle and quantity, one row per list
 * entry in list order.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.VoucherItemData;

import java.util.List;

public class ResgatadosAdapter extends RecyclerView.Adapter<ResgatadosAdapter.ViewHolder> {

    List<VoucherItemData> itens;
    Context context;

    public ResgatadosAdapter(List<VoucherItemData> itens, Context context) {
        this.itens = itens;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_itens_resgatados, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VoucherItemData item = itens.get(position);

        // A null title or subtitle leaves that TextView untouched, so it keeps the text the view
        // already held.
        if(item.getTitle() != null)
            holder.title.setText(item.getTitle());

        if(item.getSubtitle() != null)
            holder.subtitle.setText(item.getSubtitle());

        // String.valueOf is needed because setText with an int would look the number up as a
        // string resource id.
        holder.qnt.setText(String.valueOf(item.getQtd()));
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView qnt, subtitle, title;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.qnt = itemView.findViewById(R.id.txt_resgatado_qnt);
            this.subtitle = itemView.findViewById(R.id.txt_resgatado_subtitle);
            this.title = itemView.findViewById(R.id.txt_resgatado_tittle);
        }
    }
}
