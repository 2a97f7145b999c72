/*
 * Shows a horizontal list of surveys from a QuizData list, with a button that switches the host
 * fragment to the games screen in survey mode. The constructor stores the activity, container,
 * data and fragment view model. initView then inflates, binds and fills the layout and replaces
 * the container's contents.
 */
package viewpresenter;

import adapter.QuizAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.QuizData;

import fragments.GamesFragment;

import java.util.List;

import galvinex.fragment.FragmentHolderViewModel;

public class PesquisaPresenter extends MainViewPresenter {

    ViewHolder mHolder;
    List<QuizData> dataModel;
    FragmentHolderViewModel mfragmentViewModel;

    public PesquisaPresenter(Activity context, int layout, FragmentHolderViewModel fragmentViewModel, ViewGroup view, List<QuizData> dataModel){
        this.context = context;
        viewHolder = view;
        this.dataModel = dataModel;

        // Kept so that the button's listener can switch fragments later.
        mfragmentViewModel = fragmentViewModel;

        initView(layout,view);
    }

    /**
     * Cria o MainView
     * @param layout
     * @param view
     */
    @Override
    protected View initView(int layout, ViewGroup view) {
        //Configura o mainView
        View holderView = super.initView(layout,view);
        mHolder = new ViewHolder(holderView);

        //Inicia os valores da tela
        initValues(dataModel);

        //Adiciona os itens na tela
        view.removeAllViews();
        view.addView(holderView);

        return holderView;
    }

    /**
     * INICIA OS VALORES NA TELA
     * @param searchData
     */
    void initValues(List<QuizData> searchData){

        // The results list and its caption are shown and the button is hidden, so the button's
        // click listener only takes effect if something else makes it visible.
        mHolder.searchResults.setVisibility(View.VISIBLE);
        mHolder.respondaPesquisas.setVisibility(View.GONE);
        mHolder.searchText.setVisibility(View.VISIBLE);
        // QuizAdapter gets the list as given, and the horizontal LinearLayoutManager lays the
        // items side by side.
        QuizAdapter searchAdapter = new QuizAdapter(context,searchData);

        mHolder.searchResults.setAdapter(searchAdapter);
        mHolder.searchResults.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL,false));

        mHolder.respondaPesquisas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the current fragment through the shared view model, tagged
                // "GamesFragment".
                mfragmentViewModel.changeFragment(new GamesFragment("pesquisa"), "GamesFragment");
            }
        });
    }

    class ViewHolder{

        TextView searchText;
        Button respondaPesquisas;
        RecyclerView searchResults;

        public ViewHolder(View view){
            searchText          = view.findViewById(R.id.txt_last_pesquisas);
            respondaPesquisas   = view.findViewById(R.id.btn_responda_pesquisas);
            searchResults       = view.findViewById(R.id.last_pesquisa_pager);
        }

    }

}
