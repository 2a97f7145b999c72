package fragments;

import adapter.AdapterVideos;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.R;
import com.alvevan.spfcapp.VideoActivity;

import data.CategoriasVideosData;
import data.VideosData;

import java.util.ArrayList;

import models.user.UserModel;

import repository.user.UserRepository;
import repository.videos.VideosRepository;

import galvinex.fragment.FragmentHolderViewModel;
import galvinex.videos.VideosViewModel;

/**
 * The videos tab: a row of the latest videos ("Recomendados"), then a row per category with its
 * latest videos and a "see more" card. A category's title or its card opens the category's grid
 * (CategoriaVideoFragment) over this screen.
 */
public class VideosFragment extends MainFragment {

    private ViewHolder mHolder;

    /**
     * Sócio torcedor users may open the exclusive videos.
     */
    private boolean isPremium;

    private VideosViewModel videosViewModel;
    private FragmentHolderViewModel fragmentHolderViewModel;

    public VideosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        mHolder = new ViewHolder(view);

        mHolder.refresh.setOnClickListener(v -> {
            mHolder.tryAgain.setVisibility(View.GONE);
            getVideos();
        });

        return view;
    }

    @Override
    public void bind() {
        super.bind();

        new UserRepository(activity, MainActivity.prefs).getSaved(new UserRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(UserModel userModel) {
                isPremium = userModel.isSocioTorcedor();
            }

            @Override
            public void onResponseError(String error) {
            }

            @Override
            public void onResponseMessage(String message) {
            }
        });

        videosViewModel = new ViewModelProvider(requireActivity()).get(VideosViewModel.class);
        videosViewModel.setmRepository(new VideosRepository(activity));

        videosViewModel.videos().observe(this, this::initVideos);

        // Error 1 (no videos) only shows its message; any other error also offers the retry.
        videosViewModel.getError().observe(this, model -> {
            mHolder.back_load.setVisibility(View.GONE);
            mHolder.msgErro.setText(model.getMsg());
            mHolder.tryAgain.setVisibility(View.VISIBLE);
            mHolder.refresh.setVisibility(model.getError() == 1 ? View.GONE : View.VISIBLE);
        });

        fragmentHolderViewModel = new ViewModelProvider(requireActivity()).get(FragmentHolderViewModel.class);

        getVideos();
    }

    @Override
    public void unbind() {
        super.unbind();

        try {
            videosViewModel.videos().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            videosViewModel.getError().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReload() {
        super.onReload();
        getVideos();
    }

    void getVideos() {
        mHolder.back_load.setVisibility(View.VISIBLE);
        videosViewModel.getVideos(activity);
    }

    /**
     * The categories come attached to the first video.
     */
    void initVideos(ArrayList<VideosData> videos) {
        mHolder.back_load.setVisibility(View.GONE);
        mHolder.tryAgain.setVisibility(View.GONE);
        mHolder.rows.removeAllViews();

        for (VideosData video : videos) {
            video.setPremium(isPremium);
        }

        addRow(getString(R.string.recomendados), null, new ArrayList<>(videos));

        if (videos.get(0).getCategorias() == null) return;

        for (CategoriasVideosData categoria : videos.get(0).getCategorias()) {
            ArrayList<VideosData> lista = new ArrayList<>();
            for (VideosData video : videos) {
                if (video.getCat() == categoria.getId()) {
                    lista.add(video);
                }
            }
            addRow(categoria.getTitulo(), String.valueOf(categoria.getId()), lista);
        }
    }

    /**
     * A title, and below it the videos in a horizontal list ending in the "see more" card (which
     * the adapter hides in the "Recomendados" row). With a category, the title opens it too.
     */
    void addRow(String titulo, String cat, ArrayList<VideosData> lista) {
        int dp = (int) activity.getResources().getDisplayMetrics().density;

        TextView txtTitulo = new TextView(activity);
        txtTitulo.setText(cat == null ? titulo : titulo + "  >");
        txtTitulo.setTextSize(18);
        txtTitulo.setTypeface(null, Typeface.BOLD);
        txtTitulo.setTextColor(Color.parseColor("#222222"));
        txtTitulo.setPadding(12 * dp, 16 * dp, 12 * dp, 4 * dp);
        mHolder.rows.addView(txtTitulo);

        if (cat != null) {
            txtTitulo.setOnClickListener(v -> openCategoria(cat, titulo));
        }

        if (lista.isEmpty()) return;

        VideosData verMais = new VideosData();
        verMais.setLast(true);
        lista.add(verMais);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new AdapterVideos(activity, lista, titulo, new AdapterVideos.Listener() {
            @Override
            public void onClickItem(VideosData data) {
                Intent intent = new Intent(activity, VideoActivity.class);
                Bundle param = new Bundle();
                param.putString("link", data.getEmbed());
                param.putBoolean("isExclusivo", data.isStd());
                intent.putExtra("extra", param);
                startActivity(intent);
            }

            @Override
            public void onClickLastItem(String cat, String categoria) {
                openCategoria(cat, categoria);
            }
        }));
        mHolder.rows.addView(list);
    }

    void openCategoria(String cat, String categoria) {
        fragmentHolderViewModel.changeFragment(new CategoriaVideoFragment(cat, categoria, isPremium), "CategoriaVideoFragment");
    }

    class ViewHolder {
        LinearLayout rows;
        FrameLayout back_load;
        LinearLayout tryAgain, refresh;
        TextView msgErro;

        public ViewHolder(View view) {
            rows = view.findViewById(R.id.view_videos);
            back_load = view.findViewById(R.id.dialog_loading);
            tryAgain = view.findViewById(R.id.try_again);
            refresh = view.findViewById(R.id.refresh);
            msgErro = view.findViewById(R.id.msg_erro);
        }
    }
}
