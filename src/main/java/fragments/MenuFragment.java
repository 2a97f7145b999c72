/*
 * Shows a menu screen with a search field, a result list, four shortcut views and a notification
 * item in the options menu. Text typed into the field goes to search, which clears the list on
 * empty input. ConfigureSearches builds a SearchViewAdapter over the results, and selecting a
 * result whose type id is 107 calls CallRecipes. initActions reads mHolder, so it can only run
 * after onCreateView.
 */
package fragments;

import adapter.SearchViewAdapter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.alvevan.spfcapp.R;

import data.SearchData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MenuFragment extends MainFragment {

    private ViewHolder mHolder;
    /**
     * While true, the text watcher does not start a new search.
     */
    private boolean isSearching = false;
    /**
     * Null when the list is cleared; ConfigureSearches replaces it with a new adapter on each
     * call.
     */
    private SearchViewAdapter adapter;
    private List<SearchData> buscas = new ArrayList<SearchData>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for the fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_menu, container, false);
        mHolder = new ViewHolder(layout);
        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_notification, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_notification) {


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void initActions(){
        // Only afterTextChanged acts, so search sees the full text after each edit, including
        // empty text when the field is cleared.
        mHolder.serchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!isSearching)
                    search(String.valueOf(editable));
            }
        });

        mHolder.calculadora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mHolder.faleConosco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mHolder.receitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mHolder.treinamentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Empty text clears the list and drops the adapter, so the next results build a fresh one.
     * Otherwise isSearching is set while the search runs, blocking further searches from the text
     * watcher; the search sends nothing, so it ends here.
     */
    void search(String search){

        if (search.isEmpty()) {
            mHolder.listView.setAdapter(null);
            if (this.adapter != null)
                this.adapter = null;

            return;
        }

        isSearching = true;
        Hashtable<String, String> hash = new Hashtable<String, String>();
        // The query is stored under the key "search".
        hash.put("search", search);
        isSearching = false;
    }

    /**
     * Builds a new adapter for every result set and attaches it to the list. The selection
     * listener compares each chosen result's type id with 107.
     */
    void ConfigureSearches(List<SearchData> searchData) {
        adapter = new SearchViewAdapter(getLifecycleActivity(), R.layout.adapter_search_results, searchData, new SearchViewAdapter.ISearchSelectable() {
            @Override
            public void OnSearchSelected(SearchData data) {
                if (data.getIdTipo() == 107)
                    CallRecipes();
            }
        });
        mHolder.listView.setAdapter(adapter);

        // Asks the list to redraw from the adapter that was just attached.
        adapter.notifyDataSetChanged();

        for (SearchData data: searchData) {
            String img = String.valueOf(data.getTot());
        }
    }

    void CallRecipes(){

    }

    class ViewHolder{
        ListView listView;
        EditText serchBar;
        View receitas, calculadora, treinamentos, faleConosco;

        /**
         * Looks up the search field, the result list and the four shortcut views once, for
         * initActions and the search methods.
         */
        public ViewHolder(View view){
            serchBar = view.findViewById(R.id.edt_menu_search);
            listView = view.findViewById(R.id.list_results);

            calculadora = view.findViewById(R.id.calculadora);
            receitas = view.findViewById(R.id.receitas);
            faleConosco = view.findViewById(R.id.fale_conosco);
            treinamentos = view.findViewById(R.id.treinamentos);
        }
    }
}
