/*
 * Shows a recipe cost calculator. It fetches a recipe by id through AsyncOperation, and
 * CallHandler routes the JSON result through a Handler to OnAsyncOperationSuccess. That method
 * parses the result twice with Gson: once as the editable calculadoraData and once as the
 * calculadoraBack backup. It then fills the category list through ReceitaCategoriaAdapter.
 * initValues recomputes the price labels from calculadoraData and the multiplier recipeQuant,
 * which the plus and minus buttons change. Adapter callbacks write edited categories back into
 * calculadoraData or restore a group from the backup, and the restart button fetches the whole
 * recipe again.
 */
package fragments;

import adapter.ReceitaCategoriaAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.R;
import com.google.gson.Gson;

import data.CalculadoraData;
import data.IngredienteData;
import data.RecipeCategoriasData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class CalculadoraFragment extends MainFragment implements AsyncOperation.IAsyncOpCallback {
    /**
     * This default id is used only by the no-argument constructor when no id was given in the
     * arguments.
     */
    int recipeID = 383;
    /**
     * Multiplier applied to the recipe. It starts at 1, and the minus button never takes it below
     * 1.
     */
    int recipeQuant = 1;
    /**
     * recipeKG sums every ingredient's getPrc, recipeUn sums every getTotal, and recipeTotal is
     * recipeUn times recipeQuant. initValues recomputes all three.
     */
    float recipeKG, recipeUn, recipeTotal;
    ViewHolder mHolder;
    /**
     * Working data the user edits, replaced whole on each successful fetch. Until then it is a
     * default instance, so the first initValues shows values derived from it; the sums are 0 when
     * its category list is null or empty.
     */
    CalculadoraData calculadoraData = new CalculadoraData();
    /**
     * Category list from a second, independent parse of the same response. ResetValues uses it as
     * the source when restoring a group.
     */
    List<RecipeCategoriasData> calculadoraBack = new ArrayList<>();

    ReceitaCategoriaAdapter adapter;

    public CalculadoraFragment() {
    }

    public CalculadoraFragment(int id) {
        this.recipeID = id;
        // The system makes the fragment again through the empty constructor and these arguments.
        Bundle args = new Bundle();
        args.putInt("id", id);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_calculadora, container, false);
        mHolder = new ViewHolder(root);
        // The argument wins over the field, so a fragment rebuilt through the empty constructor
        // still gets its id; the field is only the fallback.
        if (getArguments() != null)
            recipeID = getArguments().getInt("id", recipeID);

        // Only starts the fetch. The result arrives later through CallHandler, so the initValues
        // call below runs on the default data first.
        getRecipeByID(recipeID);

        initValues();
        initAction();

        return root;

    }

    void initValues(){
        Log.d("Backup-creating","initValues");
        recipeKG = getRecipeKg(calculadoraData.getCategorias());
        recipeUn = getRecipeUn(calculadoraData.getCategorias());
        // E.g. ingredient totals summing to 12.5 with recipeQuant 3 give 37.5, shown as "R$
        // 37.50"; String.format uses the default locale for the decimal mark.
        recipeTotal = recipeUn * recipeQuant;
        // Yield scales with the multiplier: getPorc 10 at quantity 3 shows "Rendimento 30".
        int rendimento = calculadoraData.getPorc() * recipeQuant;

        mHolder.recipeKg.setText("R$ "+String.format("%.2f",recipeKG));
        mHolder.recipeUn.setText("R$ "+String.format("%.2f",recipeUn));
        mHolder.recipeTotal.setText("R$ "+String.format("%.2f",recipeTotal));
        mHolder.recipePorcao.setText(recipeQuant + " Receita");
        mHolder.recipeRendimento.setText("Rendimento "+rendimento);
    }

    void initAction(){
        mHolder.recipePlus.setOnClickListener(v -> {
            // Each control first fires a tracking AsyncOperation whose result goes to
            // MainActivity.emptyAsync, then changes state.
            new AsyncOperation(getLifecycleActivity(), 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_CALCULADORA_AUMENTARMUTIPLICADOR).execute();
            recipeQuant++;
            // Recomputes every label from the current data and the new multiplier.
            initValues();
        });

        mHolder.recipeMinus.setOnClickListener(v -> {
            // The guard keeps recipeQuant at least 1. At 1 the tap does nothing, not even the
            // tracking call.
            if(recipeQuant>1){
                new AsyncOperation(getLifecycleActivity(), 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_CALCULADORA_DIMINUIRMUTIPLICADOR).execute();
                recipeQuant--;
                initValues();
            }
        });

        mHolder.recipeRestart.setOnClickListener(v -> {
            new AsyncOperation(getLifecycleActivity(), 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_CALCULADORA_REINICIAR).execute();
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());

            builder.setMessage("Realmente deseja restaurar a receita?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new AsyncOperation(getLifecycleActivity(), 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_CALCULADORA_REINICARSIM).execute();
                    // Fetches again, and OnAsyncOperationSuccess then replaces calculadoraData,
                    // the backup and the adapter, discarding every edit. recipeQuant keeps its
                    // value.
                    getRecipeByID(recipeID);
                }
            }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new AsyncOperation(getLifecycleActivity(), 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_CALCULADORA_REINICARNAO).execute();
                    dialogInterface.dismiss();
                }
            });

            builder.create().show();
        });
    }

    /**
     * Sends the id in a Hashtable through an AsyncOperation that reports back to this fragment's
     * CallHandler. Nothing is returned here.
     */
    void getRecipeByID(int id) {
        Hashtable ht = new Hashtable();
        ht.put("id", id);

        AsyncOperation async = new AsyncOperation(getLifecycleActivity(), 82, 0, this);

        async.execute(ht);
    }

    /**
     * Sums getPrc over every ingredient of every category. A null list or no ingredients gives 0;
     * e.g. prices 20 and 8.5 give 28.5.
     */
    float getRecipeKg(List<RecipeCategoriasData> categorias){
        float kgVal = 0;
        if(categorias != null){
            for(int cat=0; cat<categorias.size(); cat++){
                for(int ing=0; ing<categorias.get(cat).getIngs().size();ing++){
                    kgVal += categorias.get(cat).getIngs().get(ing).getPrc();
                }
            }
        }

        return kgVal;
    }

    /**
     * Same walk as getRecipeKg, but sums getTotal. For ingredients rebuilt by createCopyIng, that
     * total is calculoUni(qtd, prc).
     */
    float getRecipeUn(List<RecipeCategoriasData> categorias){
        float unVal = 0;
        if(categorias != null){
            for(int cat=0; cat<categorias.size(); cat++){
                for(int ing=0; ing<categorias.get(cat).getIngs().size();ing++){
                    unVal += categorias.get(cat).getIngs().get(ing).getTotal();
                }
            }
        }

        return unVal;
    }


    /**
     * Turns results posted by CallHandler back into calls to the success or error handler. They
     * run on the thread whose Looper this Handler took at construction, the thread that created
     * the fragment.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int op = 0;
            JSONObject response = null;
            boolean success = false;

            try {
                op = message.getData().getInt("opId");
                // A response string that is not valid JSON ends handling here, and neither handler
                // runs.
                response = new JSONObject(message.getData().getString("response"));
                success = message.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }

            if (success)
                OnAsyncOperationSuccess(op, response);
            else
                OnAsyncOperationError(op, response);


            return false;
        }
    });

    @Override
    public void CallHandler(int opId, JSONObject response,final boolean success) {
        Message msg = new Message();
        Bundle bundle = new Bundle();

        bundle.putInt("opId", opId);
        bundle.putString("response", response.toString());
        bundle.putBoolean("success", success);

        msg.setData(bundle);

        handlerOp.sendMessage(msg);

    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        try {
            // Responses without an "Object" key are ignored, leaving the current data and adapter
            // in place.
            if(response.has("Object")){
                Gson gson = new Gson();
                calculadoraData = gson.fromJson(response.get("Object").toString(), CalculadoraData.class);
                // A second fromJson builds a separate object graph, so edits made through
                // calculadoraData do not reach this backup.
                calculadoraBack = gson.fromJson(response.get("Object").toString(), CalculadoraData.class).getCategorias();
                Log.d("Backup-creating","Criando");

                // The adapter gets a separate outer list from createCopy, so replacing an element
                // of calculadoraData's list does not replace the adapter's element.
                adapter = new ReceitaCategoriaAdapter(getLifecycleActivity(), R.layout.adapter_receita_categoria, createCopy(calculadoraData.getCategorias()), new ReceitaCategoriaAdapter.Interaction() {
                    @Override
                    public void OnClick(int position) {
                    }

                    @Override
                    public void CreatedAll() {
                        Log.d("Backup-calculadora","data: "+calculadoraData.toString());
                        // Runs once the adapter reports all rows created, refreshing the totals
                        // from the fetched data.
                        initValues();
                    }

                    @Override
                    public void UpdateValue(RecipeCategoriasData recipeCategoriasData, int position) {
                        new AsyncOperation(getLifecycleActivity(), 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_CALCULADORA_EDITARITEM).execute();
                        // Stores the edited category in the working data only. Totals change when
                        // initValues next runs.
                        calculadoraData.getCategorias().set(position,recipeCategoriasData);
                    }

                    @Override
                    public void ResetValues(int position) {
                        new AsyncOperation(getLifecycleActivity(), 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_CALCULADORA_RESGATARGRUPO).execute();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                        builder.setMessage("Realmente deseja restaurar grupo?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new AsyncOperation(getLifecycleActivity(), 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_CALCULADORA_RESGATARGRUPOSIM).execute();

                                // restore the group's ingredients from the backup copy
                                adapter.setBackup(position,createCopyIng(calculadoraBack.get(position).getIngs()));
                                // Adapter and working data each get their own freshly built
                                // ingredients, so later edits to one list do not alter the other
                                // or the backup.
                                calculadoraData.getCategorias().get(position).setIngs(createCopyIng(calculadoraBack.get(position).getIngs()));
                            }
                        }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new AsyncOperation(getLifecycleActivity(), 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_CALCULADORA_RESGATARGRUPONAO).execute();
                                dialogInterface.dismiss();
                            }
                        });

                        builder.create().show();
                    }
                });

                mHolder.categorias.setAdapter(adapter);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list of new RecipeCategoriasData objects with the same id, name and ingredient
     * list. An empty input gives an empty list; a null input throws on size().
     */
    List<RecipeCategoriasData> createCopy(List<RecipeCategoriasData> list){
        List<RecipeCategoriasData> newList = new ArrayList<RecipeCategoriasData>(list.size());
        for(RecipeCategoriasData data: list){
            newList.add(new RecipeCategoriasData(data.getIdcat(),data.getCat(),data.getIngs()));
        }
        return newList;
    }

    /**
     * Rebuilds each ingredient and recomputes its total with calculoUni from quantity and price,
     * rather than copying the stored total.
     */
    List<IngredienteData> createCopyIng(List<IngredienteData> list){
        List<IngredienteData> newList = new ArrayList<IngredienteData>(list.size());
        for(IngredienteData data: list){
            newList.add(new IngredienteData(data.getId(),data.getIng(),data.getPrc(),data.getQtd(),calculoUni(data.getQtd(),data.getPrc())));
        }
        return newList;
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
    }

    /**
     * Returns prc times qtd/1000. E.g. qtd 250 and prc 20 give 20 * 0.25 = 5.0; qtd is a float, so
     * the division keeps fractions.
     */
    float calculoUni(float qtd, float prc){
        return prc*(qtd/1000);
    }

    /**
     * Looks up each view once from the inflated root, so the listeners and initValues reuse them.
     */
    class ViewHolder{
        ListView categorias;
        View recipeBottomMenu;
        Button recipePlus, recipeMinus;
        TextView recipeUn, recipeKg, recipeTotal, recipePorcao, recipeRendimento;
        ImageView recipeRestart;

        public ViewHolder(View view){
            categorias = view.findViewById(R.id.list_calculadora);
            recipeBottomMenu = view.findViewById(R.id.receitas_menu_inferior);
            recipePlus = view.findViewById(R.id.btn_receita_plus);
            recipeMinus = view.findViewById(R.id.btn_receita_minus);
            recipePorcao = view.findViewById(R.id.txt_receita_porcao);
            recipeRendimento = view.findViewById(R.id.txt_receita_rendimento);
            recipeRestart = view.findViewById(R.id.img_receita_refresh);
            recipeUn = view.findViewById(R.id.txt_receita_un);
            recipeKg = view.findViewById(R.id.txt_receita_kg);
            recipeTotal = view.findViewById(R.id.txt_receita_total);
        }
    }
}
