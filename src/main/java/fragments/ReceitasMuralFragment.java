/*
 * Shows a two-column grid of recipe cards fetched from the server, optionally narrowed by typed
 * search text, a calculator flag or filters chosen in SearchActivity. Typing stores the text and
 * calls dataChange, which schedules getReceitas through the Handler one second later and drops any
 * pending run when another edit arrives. Each successful response replaces the receitas list and
 * installs a new AdapterReceita. Filters come back through onActivityResult, and setFilter narrows
 * the already-loaded list locally without sending a new request.
 */
package fragments;

import adapter.AdapterReceita;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;
import com.alvevan.spfcapp.SearchActivity;
import com.google.gson.Gson;

import data.AdapterReceitaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;

public class ReceitasMuralFragment  extends MainFragment {

    ViewHolder mHolder;
    /**
     * The most recently loaded cards; setFilter works on this list, so filters apply to the latest
     * results.
     */
    List<AdapterReceitaData> receitas = new ArrayList<>();
    public ReceitasMuralFragment(){}
    String search ="";
    int currentPage = 1;
    /**
     * When true, every request also sends calc=1.
     */
    boolean calculator = false;
    public ReceitasMuralFragment(String search){
        this.search = search;
    }

    public ReceitasMuralFragment(boolean calculator){
        this.calculator =calculator;
    }

    /**
     * Set while a search request is pending and cleared in both callbacks; while it is set, text
     * edits are ignored.
     */
    boolean isSearching = false;
    boolean posting = false;
    /**
     * Bound to the Looper of the thread that creates the fragment, so the runnable runs on that
     * thread.
     */
    Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getReceitas(currentPage);
            }
        };

    /**
     * The first edit posts the runnable. Each later edit removes pending runs, clears posting and
     * recurses once to post again, so the load runs one second after the last edit in a burst.
     */
    void dataChange(){
        if(!posting) {
            posting = true;
            handler.postAtTime(runnable,System.currentTimeMillis()+ 1000);
            handler.postDelayed(runnable, 1000);
        }else{
                handler.removeCallbacks(runnable);
                posting = false;
            dataChange();
        }
}

    /**
     * Loads immediately, using whatever search text or calculator flag the constructor set.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_receitas_mural,container,false);
        setHasOptionsMenu(true);
        mHolder = new ViewHolder(root);
        getReceitas(currentPage);
        initAction();
        return root;
    }

    void initAction(){
        mHolder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the search panel; the current text and list stay as they are.
                mHolder.filter.setVisibility(View.GONE);
            }
        });

        mHolder.search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while a search request is pending are dropped rather than queued.
                if(!isSearching) {
                    currentPage = 1;
                    search = String.valueOf(s);
                    dataChange();
                }
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_filter) {
           // SearchActivity's answer comes back to onActivityResult under the same request code.
           startActivityForResult(new Intent(getLifecycleActivity(), SearchActivity.class),234,null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void getReceitas(int skip){

        Hashtable<String,Object> params = new Hashtable<>();

        if(calculator)
            params.put("calc",1);

       // Spaces are removed before sending, so apple pie is sent as applepie.
       search = search.replace(" ","");
        if(!search.isEmpty()) {
            // In calculator mode the query text also carries &calc=1, in addition to the separate
            // calc parameter.
            if(calculator)
            search= search.concat("&calc=1");
            params.put("search", search);
            isSearching =true;
        }

        new AsyncOperation(getLifecycleActivity(), 65,0, new AsyncOperation.IAsyncOpCallback() {
            @Override
            public void CallHandler(int status, JSONObject response, boolean isSuccess) {
                if(isSuccess)
                    OnAsyncOperationSuccess(status,response);
                else
                    OnAsyncOperationError(status,response);
            }

            @Override
            public void OnAsyncOperationSuccess(int status, JSONObject response) {
                if (response.has("Object"))
                    try {
                        // An empty Object is ignored; a non-empty one is parsed as an array of
                        // cards.
                        if (response.getString("Object") != null && response.getString("Object").length()>0)
                        {
                            AdapterReceitaData [] vet = new Gson().fromJson(response.get("Object").toString(),AdapterReceitaData[].class);

                            if(vet != null) {
                                receitas = new ArrayList<>(Arrays.asList(vet));

                                AdapterReceita adapter = new AdapterReceita(receitas,getContext(),R.layout.adapter_retangule_image_description,true,getLifecycleActivity());
                                mHolder.recyclerView.setAdapter(adapter);
                                mHolder.recyclerView.setLayoutManager(new GridLayoutManager(getLifecycleActivity(),2));
                            }else{
                                currentPage = 1;
                                search="";
                                isSearching=false;
                                getReceitas(currentPage);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                // Cleared after both success and error, so that typing can schedule searches
                // again.
                if(isSearching)
                    isSearching =false;
            }
            @Override
            public void OnAsyncOperationError(int status, JSONObject response) {

                if(isSearching)
                    isSearching =false;

            }
        }).execute(params);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filters apply only on RESULT_OK from the filter screen with at least one segment or
        // product id; both arrays are read from the extras.
        if(requestCode == 234) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                int [] segmentos =  bundle.getIntArray("segmentos");
                int [] produtos =  bundle.getIntArray("produtos");

                if(segmentos.length >0 || produtos.length >0)
                setFilter(segmentos,produtos);
            }
        }
    }

    /**
     * Keeps a recipe when any id in its comma-separated products matches a chosen product, or when
     * any segment id matches a chosen segment. checkIfExist skips recipes already kept, so each
     * appears once. For products 3,7 with chosen {7}, the recipe is added and its segment check is
     * skipped.
     */
    void setFilter(int[] segmentos, int[] produtos){
        List<AdapterReceitaData> receitasNew = new ArrayList<>();

        for (AdapterReceitaData data:receitas) {
            if(data.getProdutos() !=null) {
                if (checkIfExist(data, receitasNew))
                    continue;

                Log.d("Recipe_Filters_P", "produtos: " + data.getProdutos());
                if(checkIfContainID(getId(data.getProdutos()),produtos))
                receitasNew.add(data);
            }

            // A recipe with products is kept by a matching segment too.
                if (data.getSegmentos() !=null) {
                if (checkIfExist(data, receitasNew))
                    continue;

                Log.d("Recipe_Filters_P", "segmentos: " + data.getSegmentos());
                if(checkIfContainID(getId(data.getSegmentos()),segmentos))
                receitasNew.add(data);
            }
        }

        AdapterReceita adapter = new AdapterReceita(receitasNew,getContext(),R.layout.adapter_retangule_image_description,true,getLifecycleActivity());
        mHolder.recyclerView.setAdapter(adapter);
        mHolder.recyclerView.setLayoutManager(new GridLayoutManager(getLifecycleActivity(),2));
    }

     /**
      * Relies on the list's contains, so matching follows AdapterReceitaData's equals.
      */
     boolean checkIfExist(@NonNull AdapterReceitaData value, @NonNull List<AdapterReceitaData> array){
        return array.contains(value);
    }

   /**
    * Splits on commas and parses each part, so 3,7 gives {3, 7}; a space or an empty part makes
    * parseInt throw NumberFormatException.
    */
   int[] getId(String value){
       String[] ids = value.split(",");
       Log.d("Recipe_Filters_P", "cortes: " + Arrays.toString(ids));

        int [] newIds = new int[ids.length];
        for (int i = 0; i<ids.length; i++) {
            newIds[i] = Integer.parseInt(ids[i]);
        }
        return newIds;
   }

    /**
     * Returns true when both arrays share at least one id.
     */
    boolean checkIfContainID( @NonNull int[] sArray, @NonNull  int[] pArray){
        // Compares every pair, sArray.length times pArray.length checks at most; an empty array on
        // either side gives false.
        for (int i = 0; i < sArray.length; i++) {
            for (int j = 0; j < pArray.length; j++) {
                if(sArray[i]==pArray[j])
                    return true;
            }
        }

        return false;
    }

    class ViewHolder{
        RecyclerView recyclerView;
        View filter;
        EditText search;
        TextView close;

        public ViewHolder(View root){
            recyclerView = root.findViewById(R.id.recycler_mural_receitas);
            filter = root.findViewById(R.id.receita_search);
            search = root.findViewById(R.id.edt_search);
            close = root.findViewById(R.id.txt_close);
        }
    }
}
