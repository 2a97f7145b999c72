/*
 * A list adapter that shows each ingredient's name, price per kg, weight and the cost of that
 * weight, where the weight field is editable. getView binds one row at a time. When the user edits
 * the weight, its number is parsed and written back into the shared IngredienteData. The listener
 * then receives that model through UpdateValues. When the last row is bound, the adapter signals
 * CreatedAll.
 */
package data;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alvevan.spfcapp.R;

import java.util.List;

public class ReceitaIngredientesAdapter extends ArrayAdapter<IngredienteData> {



    /**
     * The same list passed to the superclass; getCount and getView read it directly.
     */
    List<IngredienteData> objects;
    List<IngredienteData> backup;
    /**
     * Replaced on every getView call, so after binding it points at the last row bound.
     */
    ViewHolder mHolder;
    Interaction listener;

    public interface Interaction{
        void OnClick(int position);
        void CreatedAll();
        void UpdateValues(IngredienteData objects, int position);
    }



    public ReceitaIngredientesAdapter(Context context, int resource, List<IngredienteData> objects, Interaction listener) {
        super(context, resource, objects);
        this.objects = objects;
        this.listener = listener;

    }

    Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        public void run() {
            notifyDataSetChanged();
        }
    };


    @Override
    public View getView(final int position, View convertView, ViewGroup parent){


        View v = convertView;

        // Inflates a row only when no recycled view is offered; otherwise the old row's widgets
        // are reused and overwritten below.
        if (v == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.adapter_calculadora_valores, parent, false);




        }



        final IngredienteData model = objects.get(position);




        // Built fresh for each bind because the weight field's tag is used to hold its current
        // watcher, not the holder.
        mHolder = new ViewHolder(v);
        // A recycled row still has the watcher of the ingredient it showed before.
        if (mHolder.peso.getTag() instanceof TextWatcher) {
            mHolder.peso.removeTextChangedListener((TextWatcher) mHolder.peso.getTag());
        }

        mHolder.ingrediente.setText(model.getIng());
        mHolder.preco.setText("Preço por Kg: R$ "+model.getPrc());
        // Runs after the old watcher is removed and before the new one is added, so writing the
        // text triggers no watcher and changes no model.
        mHolder.peso.setText(model.getQtd()+" g");
        // Total is recomputed on every bind; for 250 g at 20 per kg it is 5.0, shown as "R$ 5.00"
        // or "R$ 5,00" depending on the default locale's decimal sign.
        model.setTotal(calculoUni(model.getQtd(), model.getPrc()));
        String priceFormated = String.format("%.2f", model.getTotal());
        mHolder.precomin.setText("R$ "+priceFormated);

        TextWatcher watcher = new TextWatcher() {

            float beforeNumber;
            // Set by onTextChanged and never reset, so afterTextChanged parses only once an edit
            // has occurred.
            boolean textChanged = false;

            public void afterTextChanged(Editable s) {
                String unformatted = null;
                if (textChanged) {
                    // Strips the unit and spaces, so "250 g" becomes "250" and "1,5 g" becomes
                    // "1.5".
                    unformatted = s.toString().replace("g", "").replace(" ", "").replace(",", ".");
                    // A comma is taken as the decimal point. An empty remainder, or one that is no
                    // number (a lone "."), leaves qtd unchanged.
                    if (!unformatted.isEmpty()) {
                        float afterNumber;
                        try {
                            afterNumber = Float.valueOf(unformatted);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        model.setQtd(afterNumber);
                        // The total is not recomputed here; it is refreshed the next time this row
                        // is bound.
                        listener.UpdateValues(model, position);

                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


                String digits = s.toString().replaceAll("[^0-9]", "");
                if(!digits.isEmpty()){
                    beforeNumber =  Float.valueOf(digits);
                }

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChanged = true;


            }
        };
        mHolder.peso.addTextChangedListener(watcher);
        // Stored on the field so the next bind of this recycled view can detach it first.
        mHolder.peso.setTag(watcher);


        // Fires each time the last row is bound, so a list that redraws can report CreatedAll more
        // than once.
        if (position >= getCount()-1) {
            listener.CreatedAll();
            Log.d("Backup-created-0", "position: " + position + " size: " + getCount());
        }



        return v;

    }

    @Override
    public int getCount() {
        return objects.size();
    }


    class ViewHolder{

        TextView ingrediente;
        TextView preco;
        EditText peso;
        TextView precomin;


        public ViewHolder(View v){
            ingrediente = v.findViewById(R.id.txt_ingrediente);
            preco = v.findViewById(R.id.txt_preco_holder);
            peso = v.findViewById(R.id.txt_peso);
            precomin = v.findViewById(R.id.txt_preco_min);
        }
    }

    // preço por kg multiplicado pelo peso em gramas
    float calculoUni (float peso, float preco) {



        float res;

        // Weight is turned from grams into kg before multiplying, e.g. 1500 g at 12 per kg gives
        // 12 × 1.5 = 18.0.
        res = preco*(peso/1000);


        return res;

    }


}
