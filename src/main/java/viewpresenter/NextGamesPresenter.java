/*
 * Shows the upcoming matches as swipeable pages with date tabs, plus a button that opens the full
 * schedule. The constructor stores every input before initView runs, because initView passes
 * dataModel and hide to initValues. initValues builds a NextGamePageAdapter and links it to the
 * TabLayout. It then labels the first tabs, and wires or hides the schedule button depending on
 * whether the first entry is a real game. A purchase tap on a page opens that match's ticket link
 * in a browser and sends a tracking event.
 */
package viewpresenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.R;
import com.google.android.material.tabs.TabLayout;

import data.PartidaData;

import fragments.AgendaFragment;

import informations.UserInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pager.NextGamePageAdapter;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

import galvinex.fragment.FragmentHolderViewModel;

public class NextGamesPresenter extends MainViewPresenter {

    ViewHolder mHolder;
    List<PartidaData> dataModel;
    FragmentHolderViewModel mfragmentViewModel;
    Integer hide;

    public NextGamesPresenter(Activity context, int layout, FragmentHolderViewModel fragmentViewModel, ViewGroup view, List<PartidaData> dataModel, Integer hide){
        this.context = context;
        viewHolder = view;
        this.dataModel = dataModel;
        this.mfragmentViewModel = fragmentViewModel;

        this.hide = hide;

        initView(layout,view);
    }

    @Override
    protected View initView(int layout, ViewGroup view) {
        View holderView = super.initView(layout,view);
        mHolder = new ViewHolder(holderView);

        initValues(dataModel,hide);

        view.removeAllViews();
        view.addView(holderView);

        return holderView;
    }

    void initValues(List<PartidaData> dataModel, Integer hide){

        // Only a hide value of exactly 1 hides the dates. The null check runs first, so unboxing
        // hide cannot throw.
        Boolean hideDate = false;
        /**Seta se vai esconder a data ou não*/
        if(hide != null && hide == 1 ){
            hideDate = true;
        }

        /**Caso não tenha partidas ou o getNextGames esteja null...  seja qual for o caso, a data vai ficar escondida*/
        if(dataModel == null) {
            // A null list becomes a local empty list so that the placeholder branch below handles
            // it; the dataModel field itself stays null.
            dataModel = new ArrayList<>();
        }
        if(dataModel.size() <= 0){
            // With no matches, one placeholder page is shown with empty club names and the "not
            // defined" title. setGames(false) makes the branch below hide the schedule button, and
            // the dates are forced hidden.
            PartidaData data = new PartidaData();
            data.setClube1("");
            data.setClube2("");
            data.setTitle("Data do próximo jogo ainda não definida");
            data.setGames(false);

            // The placeholder is added to the same list object that was passed in.
            dataModel.add(data);

            hideDate = true;
        }

        NextGamePageAdapter nextgamePager = new NextGamePageAdapter(context,dataModel, R.layout.adapter_agenda_jogos, hideDate, new NextGamePageAdapter.Listener() {
            @Override
            public void OnPurchase(PartidaData partidaData) {
                String site = partidaData.getLinkCompra();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(site));
                context.startActivity(i);

                new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_PROXIMOSJOGOS_COMPRAR, partidaData.getId()).execute();
            }
        });

        // setupWithViewPager runs before the adapter is set; the TabLayout builds its tabs when
        // the pager's adapter changes.
        mHolder.nextGamesTab.setupWithViewPager(mHolder.nextGamesPager);
        mHolder.nextGamesPager.setAdapter(nextgamePager);

        /**Seta as abas com as datas das partidas*/
        if(dataModel.get(0).isGames()){

            if(!dataModel.isEmpty()) {
                // Only the first four tabs get a date label: with three matches, tabs 0 to 2 are
                // set and the size checks stop there. A hidden date shows "--/--"; otherwise the
                // stored date is formatted and passed through UTILS.isToday. requireNonNull makes
                // a missing tab fail at once with a NullPointerException.
                TabLayout.Tab tab = mHolder.nextGamesTab.getTabAt(0);
                Objects.requireNonNull(tab).setText(hideDate ? "--/--" : UTILS.isToday(context, UTILS.formatDateFromDB(dataModel.get(0).getDataHora())));
            }

            if(dataModel.size() >= 2){
                TabLayout.Tab tab = mHolder.nextGamesTab.getTabAt(1);
                Objects.requireNonNull(tab).setText(hideDate ? "--/--" : UTILS.isToday(context, UTILS.formatDateFromDB(dataModel.get(1).getDataHora())));
            }
            if(dataModel.size() >= 3){
                TabLayout.Tab tab = mHolder.nextGamesTab.getTabAt(2);
                Objects.requireNonNull(tab).setText(hideDate ? "--/--" : UTILS.isToday(context, UTILS.formatDateFromDB(dataModel.get(2).getDataHora())));
            }
            if(dataModel.size() >= 4){
                TabLayout.Tab tab = mHolder.nextGamesTab.getTabAt(3);
                Objects.requireNonNull(tab).setText(hideDate ? "--/--" : UTILS.isToday(context, UTILS.formatDateFromDB(dataModel.get(3).getDataHora())));
            }

            mHolder.agendaCompleta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the hosting fragment for the full schedule through the shared view
                    // model, then records the tracking event.
                    mfragmentViewModel.changeFragment(new AgendaFragment(), "AgendaFragment");

                    //Operação do click na agenda completa
                    new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_PROXIMOSJOGOS_AGENDA).execute();
                }
            });
        } else{
            // A placeholder first entry means there is no schedule to open, so the button takes no
            // space in the layout.
            mHolder.agendaCompleta.setVisibility(View.GONE);
        }

    }

    private String formatData(String date){
        String mes = date.substring(3,5);
        String dia = date.substring(0,2);

        return context.getResources().getStringArray(R.array.meses_abrev)[(Integer.parseInt(mes)-1)] + "\n" + dia;
    }

    void goSocioTorcedor(){
        UserInformation.getUserData().getSocioTorcedor();
    }

    class ViewHolder{
        TabLayout nextGamesTab;
        ViewPager nextGamesPager;

        View agendaCompleta;

        public ViewHolder(View view){
            nextGamesTab    = view.findViewById(R.id.tab_next_games);
            nextGamesPager  = view.findViewById(R.id.pager_next_games);

            agendaCompleta  = view.findViewById(R.id.btn_agenda_completa);
        }

    }

}
