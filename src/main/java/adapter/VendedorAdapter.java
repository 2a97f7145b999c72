/*
 * Shows seller records in a RecyclerView, one row per item with its name and distributor. Taps
 * report the item's id and name to the Interaction listener. Each bind of the last row calls
 * Botton so the listener can fetch more records, which it appends through addData, and that
 * refreshes the whole list.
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

import data.VendedorData;

import java.util.List;

public class VendedorAdapter extends RecyclerView.Adapter<VendedorAdapter.ViewHolder> {

    Context context;
    List<VendedorData> data;
    Interaction listener;

    public VendedorAdapter(Context context, List<VendedorData> data, Interaction listener){
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    /**
     * Appends to the list passed at construction, so that list must be modifiable;
     * notifyDataSetChanged rebinds every row.
     */
    public void addData(List<VendedorData> data){
        this.data.addAll(data);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_vendedores, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final VendedorData vendedorData = data.get(position);

        holder.nome.setText(vendedorData.getNome());
        holder.distribuidor.setText(vendedorData.getDistribuidor());


        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(vendedorData.getId(), vendedorData.getNome());
            }
        });

        // Fires on every bind of the last row, including when scrolling back to it, so the
        // listener may get repeated calls for the same data.
        if (position >= data.size() -1){
            listener.Botton();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows shift.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nome, distribuidor;
        View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            nome = itemView.findViewById(R.id.txt_nome_vend);
            distribuidor = itemView.findViewById(R.id.txt_distribuidor_vend);
        }
    }

    public interface Interaction {
        void onClick(int index, String nome);
        void Botton();
    }

}
