/*
 * Shows the club's next games as pages of a pager, each with a date tab. bind calls getAgenda,
 * which shows the spinner and asks NextGamesRepository for the list. On success, initAgenda builds
 * the pages, links the tabs to the pager, labels each tab and moves to the match whose id equals
 * idAgenda. Errors and server messages hide the spinner and show the text instead. mHolder is only
 * set in onCreateView, so the view must exist before bind runs.
 */
package fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.R;
import com.google.android.material.tabs.TabLayout;

import data.PartidaData;

import java.util.List;

import models.nextgames.NextGameModel;

import pager.NextGamePageAdapter;

import repository.nextgames.NextGamesRepository;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

/**
 * The full schedule: every next game as a page of the match pager, with its date on a tab. With an
 * idAgenda it opens at that match.
 */
public class AgendaFragment extends MainFragment {

    private ViewHolder mHolder;
    /**
     * With the -1 default, no page is selected unless a game has id -1, so the pager stays on its
     * first page.
     */
    private int idAgenda = -1;

    public AgendaFragment() {
    }

    public AgendaFragment(int idAgenda) {
        this.idAgenda = idAgenda;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);
        mHolder = new ViewHolder(view);

        // Back pops this screen through the activity, like the system back key.
        mHolder.voltar.setOnClickListener(v -> activity.onBackPressed());

        return view;
    }

    @Override
    public void bind() {
        super.bind();
        getAgenda();
    }

    /**
     * home 0 asks for all the next games, not only the home screen's few.
     */
    void getAgenda() {
        mHolder.load.setVisibility(View.VISIBLE);
        new NextGamesRepository(activity).getList(0, new NextGamesRepository.AsyncResponse() {
            @Override
            public void onResponseError(String message) {
                showMessage(message);
            }

            @Override
            public void onResponseSucces(NextGameModel obj) {
                mHolder.load.setVisibility(View.GONE);
                // hide is true only when the reply has a hide value equal to 1. The null check
                // comes first so a missing value is not unboxed.
                initAgenda(obj.getPartidaData(), obj.getHide() != null && obj.getHide() == 1);
            }

            @Override
            public void onResponseMessage(String message) {
                showMessage(message);
            }
        });
    }

    /**
     * Used for both errors and plain messages. It hides the spinner but leaves any pages already
     * shown in place.
     */
    void showMessage(String message) {
        mHolder.load.setVisibility(View.GONE);
        mHolder.mensagem.setVisibility(View.VISIBLE);
        mHolder.mensagem.setText(message);
    }

    /**
     * As on the home screen, hide shows "--/--" on the tabs instead of the dates.
     */
    void initAgenda(List<PartidaData> jogos, boolean hide) {
        // Clears a message left by an earlier failed load before the pages appear.
        mHolder.mensagem.setVisibility(View.GONE);

        NextGamePageAdapter adapter = new NextGamePageAdapter(activity, jogos, R.layout.adapter_agenda_jogos, hide, new NextGamePageAdapter.Listener() {
            @Override
            public void OnPurchase(PartidaData partidaData) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(partidaData.getLinkCompra()));
                activity.startActivity(i);

                // Opens the purchase address in an outside app, then records the tap for this
                // match under the next-games buy tracking code. The reply goes to
                // MainActivity.emptyAsync.
                new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_PROXIMOSJOGOS_COMPRAR, partidaData.getId()).execute();
            }
        });

        mHolder.pager.setAdapter(adapter);
        // setupWithViewPager makes one tab per page, so getTabAt(i) exists for every game in the
        // loop below.
        mHolder.tabs.setupWithViewPager(mHolder.pager);

        for (int i = 0; i < jogos.size(); i++) {
            // The label comes from the game's dataHora, formatted through UTILS, unless hide is
            // set.
            mHolder.tabs.getTabAt(i).setText(hide ? "--/--" : UTILS.isToday(activity, UTILS.formatDateFromDB(jogos.get(i).getDataHora())));
            // For example, if idAgenda is 12 and the third game has id 12, the pager opens on page
            // index 2 with no animation. If several games match, the last one wins.
            if (jogos.get(i).getId() == idAgenda) {
                mHolder.pager.setCurrentItem(i, false);
            }
        }
    }

    class ViewHolder {
        TextView voltar;
        TabLayout tabs;
        ViewPager pager;
        ProgressBar load;
        TextView mensagem;

        public ViewHolder(View view) {
            voltar = view.findViewById(R.id.voltar);
            tabs = view.findViewById(R.id.tab_agenda);
            pager = view.findViewById(R.id.pager_agenda);
            load = view.findViewById(R.id.progress_agenda);
            mensagem = view.findViewById(R.id.txt_agenda_mensagem);
        }
    }
}
