/*
 * Shows one video category as a two-column grid that grows page by page as the user scrolls. Data
 * comes from the activity-scoped CategoriaVideoViewModel. bind sets its repository, observes its
 * video and error LiveData and requests the current page, and unbind removes those observers. Each
 * delivery goes to initVideos, which tags the items, merges them into videos without duplicate
 * ids, advances page and rebuilds the adapter. Reaching the bottom of the scroll view or tapping
 * refresh requests page again.
 */
package fragments;

import adapter.AdapterVideos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;
import com.alvevan.spfcapp.VideoActivity;

import data.VideosData;

import java.util.ArrayList;

import repository.videos.CategoriaVideoRepository;

import utils.UTILS;

import view.VerticalSpaceItemDecoration;

import galvinex.fragment.FragmentHolderViewModel;
import galvinex.videos.CategoriaVideoViewModel;

public class CategoriaVideoFragment extends MainFragment {

    private static final String TAG = "CategoriaVideoFragment";
    private ViewHolder mHolder;

    private String categoria;
    private String txtCategoria;
    private boolean isPremium;
    /**
     * Next page to request. It starts at 1 and advances in initVideos only when a delivery added
     * videos.
     */
    private int page = 1;
    /**
     * All videos shown so far, merged across pages without duplicate ids. The adapter is rebuilt
     * from this list on every delivery.
     */
    private ArrayList<VideosData> videos = new ArrayList<>();

    private CategoriaVideoViewModel categoriaVideoViewModel;
    private FragmentHolderViewModel fragmentHolderViewModel;

    public CategoriaVideoFragment (){}

    public CategoriaVideoFragment (String categoria, String txtCategoria, boolean isPremium){
        this.categoria = categoria;
        this.txtCategoria = txtCategoria;
        this.isPremium = isPremium;

        this.page = 1;
        this.videos = new ArrayList<>();

        // The system makes the fragment again through the empty constructor and these arguments.
        Bundle args = new Bundle();
        args.putString("categoria", categoria);
        args.putString("txtCategoria", txtCategoria);
        args.putBoolean("isPremium", isPremium);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_categoria_video, container, false);

        // Read here, before initValues uses txtCategoria and later code uses categoria and
        // isPremium.
        if (getArguments() != null) {
            categoria = getArguments().getString("categoria");
            txtCategoria = getArguments().getString("txtCategoria");
            isPremium = getArguments().getBoolean("isPremium");
        }

        mHolder = new ViewHolder(root);

        initValues();
        initActions();

        return root;
    }

    @Override
    public void bind() {
        super.bind();

        // The ViewModel is shared at activity scope. With nothing loaded yet, its LiveData is
        // cleared first; otherwise observing would replay a value left from an earlier screen.
        if(videos.size() <= 0){
            categoriaVideoViewModel = new ViewModelProvider(requireActivity()).get(CategoriaVideoViewModel.class);
            categoriaVideoViewModel.clearLiveData();
        }


        // A new repository, bound to the current activity, is set on every bind.
        CategoriaVideoRepository repository = new CategoriaVideoRepository(activity);
        categoriaVideoViewModel = new ViewModelProvider(requireActivity()).get(CategoriaVideoViewModel.class);
        categoriaVideoViewModel.setmRepository(repository);

        categoriaVideoViewModel.videos().observe(this, this::initVideos);

        categoriaVideoViewModel.getError().observe(this, model -> {
            mHolder.msgErro.setText(model.getMsg());

            // Error code 1 only logs and hides the loaders. Any other code also shows the
            // try-again panel.
            if(model.getError() == 1){
                UTILS.DebugLog(TAG,model.getMsg());
                mHolder.progressPage.setVisibility(View.GONE);
                mHolder.back_load.setVisibility(View.GONE);
            }

            else {
                mHolder.progressPage.setVisibility(View.GONE);
                mHolder.back_load.setVisibility(View.GONE);
                mHolder.tryAgain.setVisibility(View.VISIBLE);
            }
        });

        // The full-screen loader covers this request until initVideos or the error observer hides
        // it.
        mHolder.back_load.setVisibility(View.VISIBLE);
        categoriaVideoViewModel.getVideos(""+page, categoria,  activity);

        fragmentHolderViewModel = new ViewModelProvider(requireActivity()).get(FragmentHolderViewModel.class);

    }

    @Override
    public void unbind(){
        super.unbind();

        try{
            categoriaVideoViewModel.videos().removeObservers(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            categoriaVideoViewModel.getError().removeObservers(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            fragmentHolderViewModel.canChange().removeObservers(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void initActions() {
        mHolder.voltar.setOnClickListener(v -> {
            activity.onBackPressed();
        });

        mHolder.refresh.setOnClickListener(v -> {
            mHolder.tryAgain.setVisibility(View.GONE);
            // Retries the same page, since page advances only after a delivery that added videos.
            categoriaVideoViewModel.getVideos(""+page, categoria, activity);
        });

        // load the next page once the list is scrolled to the bottom
        mHolder.scroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // True only at the exact bottom: child height 2400 and viewport 800 match at scrollY
            // 1600. Each arrival there requests page again, the same one until a delivery advances
            // it.
            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                mHolder.progressPage.setVisibility(View.VISIBLE);
                categoriaVideoViewModel.getVideos(""+page, categoria, activity);
            }
        });
    }

    void initValues(){
        mHolder.categoria.setText(txtCategoria);
    }


    void initVideos(ArrayList<VideosData> listAux) {
        mHolder.back_load.setVisibility(View.GONE);
        mHolder.progressPage.setVisibility(View.GONE);

        for(int i = 0; i < listAux.size(); i++){
            // Incoming items take this screen's label and premium flag before they are merged.
            listAux.get(i).setCategoria(txtCategoria);
            listAux.get(i).setPremium(isPremium);
        }
        int antes = videos.size();
        addData(listAux);
        // page advances only when the delivery added videos, so a page that arrives twice (a
        // repeated request, or the list LiveData gives again) asks for the next one still. After
        // the first delivery it is 2.
        if (videos.size() > antes)
            page++;
        // A new adapter over the whole accumulated list is set on every delivery.
        AdapterVideos adapter = new AdapterVideos(activity, videos, true, new AdapterVideos.Listener() {

            @Override
            public void onClickItem(VideosData data) {
                Intent intent = new Intent(activity, VideoActivity.class);
                Bundle param = new Bundle();
                param.putString("link", data.getEmbed());
                // isStd is passed to VideoActivity under the key "isExclusivo", inside the "extra"
                // bundle.
                param.putBoolean("isExclusivo", data.isStd());
                intent.putExtra("extra", param);
                startActivity(intent);
            }

            @Override
            public void onClickLastItem(String link, String nomeVideo) {
            }
        });

        GridLayoutManager glm = new GridLayoutManager(getLifecycleActivity(), 2, GridLayoutManager.VERTICAL, false);
        mHolder.lista.setLayoutManager(glm);
        // Existing decorations are removed first, so repeated deliveries do not stack 30-unit
        // spacers between rows.
        while (mHolder.lista.getItemDecorationCount()>0) {
            mHolder.lista.removeItemDecorationAt(0);
        }
        VerticalSpaceItemDecoration vertical30DpItemDecoration = new VerticalSpaceItemDecoration(30);
        mHolder.lista.addItemDecoration(vertical30DpItemDecoration);
        mHolder.lista.setAdapter(adapter);
    }

    /**
     * Skips items whose id already appears in videos, keeping first-seen order. Null or empty
     * input changes nothing; e.g. current ids 1,2 and incoming 2,3 leave 1,2,3.
     */
    private void addData(ArrayList<VideosData> listAux){
        if(listAux == null || listAux.size() <= 0) return;
        for(VideosData data: listAux){
            boolean isAdded = false;
            for(int i = 0; i < videos.size(); i++){
                if(videos.get(i).getId() == data.getId()){
                    isAdded = true;
                    break;
                }
            }

            if(!isAdded)
                videos.add(data);
        }
    }


    /**
     * Views are looked up once from the inflated root.
     */
    static class ViewHolder{
        NestedScrollView scroll;
        RecyclerView lista;
        TextView categoria, voltar, msgErro;
        FrameLayout back_load;
        ProgressBar progressPage;
        LinearLayout refresh, tryAgain;

        public ViewHolder(View view){
            scroll = view.findViewById(R.id.scroll);
            lista = view.findViewById(R.id.list_videos);
            categoria = view.findViewById(R.id.categoria);
            voltar = view.findViewById(R.id.voltar);
            back_load = view.findViewById(R.id.dialog_loading);
            progressPage = view.findViewById(R.id.progress_page);
            refresh = view.findViewById(R.id.refresh);
            tryAgain = view.findViewById(R.id.try_again);
            msgErro = view.findViewById(R.id.msg_erro);
        }

    }
}
