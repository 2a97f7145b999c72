/*
 * Shows one card per recipe category, each holding a nested ListView of ingredient rows fed by a
 * ReceitaIngredientesAdapter, plus a cost total. getView feeds that inner adapter the category's
 * own ingredients, or a backup list for the one position set with setBackup. Edits in the inner
 * adapter are written back into the category and reported to the host through Interaction. The
 * list is then refreshed through dataChange, which waits one second after the latest edit before
 * calling notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvevan.spfcapp.R;

import data.IngredienteData;
import data.ReceitaIngredientesAdapter;
import data.RecipeCategoriasData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

public class ReceitaCategoriaAdapter extends ArrayAdapter<RecipeCategoriasData> {

    List<RecipeCategoriasData> objects;
    ReceitaIngredientesAdapter adapter;
    Interaction listener;
    ViewHolder mHolder;
    /**
     * -1 matches no position, so until setBackup is called every card uses its own ingredient
     * list.
     */
    int iddBackup = -1;
    List<IngredienteData> backup;

    public ReceitaCategoriaAdapter(@NonNull Context context, int resource, @NonNull List<RecipeCategoriasData> objects, Interaction listener) {
        super(context, resource, objects);
        this.objects = objects;
        this.listener = listener;
    }

    public void setBackup(int idd, List<IngredienteData> ingredienteData){
        this.iddBackup = idd;
        this.backup = ingredienteData;
        notifyDataSetChanged();
    }


    /**
     * Builds a new list of new IngredienteData objects with the same five fields. Edits to the
     * copy's entries leave the source entries as they were.
     */
    List<IngredienteData> createCopy(List<IngredienteData> list){
        List<IngredienteData> copy = new ArrayList<>(list.size());
        for(IngredienteData data : list){
            copy.add(new IngredienteData(data.getId(), data.getIng(), data.getPrc(), data.getQtd(), data.getTotal()));
        }
        return copy;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
        final RecipeCategoriasData recipe = getItem(position);
        boolean last = false;
        // Only the last card forwards CreatedAll, so the host hears it only from the final
        // category's inner adapter.
        if(position == getCount() - 1){
            last = true;
        }

        final boolean islast = last;

        if(convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_receita_categoria, parent, false);

        mHolder = new ViewHolder(convertView);

        mHolder.name.setText(recipe.getCat());
        // The click is forwarded only once getView has built an inner adapter; the host receives
        // this card's position.
        mHolder.reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adapter != null){
                    listener.ResetValues(position);
                }
            }
        });

        if(iddBackup == position){
            adapter = new ReceitaIngredientesAdapter(getContext(), R.layout.adapter_calculadora_valores, backup, new ReceitaIngredientesAdapter.Interaction() {
                @Override
                public void CreatedAll() {
                    if(islast) {
                        listener.CreatedAll();
                        Log.d("Backup-created-1", "position: " + position + " size: " + getCount());
                    }
                }

                @Override
                public void UpdateValues(IngredienteData data, int position_ing) {
                    // The edited ingredient goes into the category's own list even when the card
                    // is showing the backup list.
                    recipe.getIngs().set(position_ing, data);
                    listener.UpdateValue(recipe, position);
                    dataChange();
                }

                @Override
                public void OnClick(int position) {

                }
            });
            mHolder.listView.setAdapter(adapter);

            UTILS.setListViewHeightBasedOnItems(mHolder.listView);

            // Sums the per-ingredient totals and formats them to two decimals in the default
            // locale. Totals 2.5 and 4.0 give Total: R$ 6.50, or 6,50 where the locale uses a
            // comma.
            String strTotal = String.format("%.2f", getTotal(backup));
            mHolder.result.setText("Total: R$ " + strTotal);
        }else{
            adapter = new ReceitaIngredientesAdapter(getContext(), R.layout.adapter_calculadora_valores, recipe.getIngs(), new ReceitaIngredientesAdapter.Interaction() {
                @Override
                public void CreatedAll() {
                    if(islast) {
                        listener.CreatedAll();
                        Log.d("Backup-created-1", "position: " + position + " size: " + getCount());
                    }
                }

                @Override
                public void UpdateValues(IngredienteData data, int position_ing) {
                    recipe.getIngs().set(position_ing, data);
                    listener.UpdateValue(recipe, position);
                    dataChange();
                }

                @Override
                public void OnClick(int position) {

                }
            });
            mHolder.listView.setAdapter(adapter);

            UTILS.setListViewHeightBasedOnItems(mHolder.listView);

            String strTotal = String.format("%.2f", getTotal(recipe.getIngs()));
            mHolder.result.setText("Total: R$ " + strTotal);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    /**
     * Bound to the looper of the thread that builds the adapter, so the refresh runs on that
     * thread. posting stays true while a refresh is pending.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            Log.d("Handler-handle", "run");
            posting = false;
        }
    };
    boolean posting = false;

    // Delays the list refresh by one second, restarting the delay on repeated changes
    void dataChange(){
        if(!posting) {
            posting = true;
            // Both calls schedule the same runnable about one second ahead. removeCallbacks in the
            // else branch cancels every pending post of it.
            handler.postAtTime(runnable, SystemClock.uptimeMillis() + 1000L);
            handler.postDelayed(runnable, 1000L);
        }else{
            // A change while a refresh is pending cancels it and clears the flag. It then recurses
            // once, taking the first branch to schedule a fresh delay.
            handler.removeCallbacks(runnable);
            posting = false;
            dataChange();
        }
    }



    class ViewHolder{
        TextView name;
        Button reset;
        ListView listView;
        TextView result;

        public ViewHolder(View v) {
            this.name = v.findViewById(R.id.txt_receita_name);
            this.reset = v.findViewById(R.id.btn_reset);
            this.listView = v.findViewById(R.id.scroll_receita_values);
            this.result = v.findViewById(R.id.txt_receita_total_custo);
        }
    }

    public interface Interaction{
        void CreatedAll();
        void UpdateValue(RecipeCategoriasData data, int position);
        void ResetValues(int position);
        void OnClick(int position);
    }

    /**
     * Plain sum of getTotal over the list; an empty list gives 0.
     */
    float getTotal(List<IngredienteData> ingredienteData){
        float totalValor = 0;
        for(int i = 0; i < ingredienteData.size(); i++){
            totalValor += ingredienteData.get(i).getTotal();
        }
        return totalValor;
    }

}
