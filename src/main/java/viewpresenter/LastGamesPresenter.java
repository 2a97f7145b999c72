/*
 * Builds a horizontally scrolling list of past matches from a list of PartidaData and places it
 * inside the given container. The constructor stores the activity, container and data before it
 * calls initView, because initView reads dataModel straight away. initView inflates the layout,
 * binds the RecyclerView through ViewHolder, fills it, and then replaces whatever the container
 * held.
 */
package viewpresenter;

import adapter.LastResultAdapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.MatchHistoryActivity;
import com.alvevan.spfcapp.R;

import data.PartidaData;

import java.util.List;

import utils.AsyncOperation;
import utils.TRACKING;

public class LastGamesPresenter extends MainViewPresenter {

    ViewHolder mHolder;
    List<PartidaData> dataModel;

    public LastGamesPresenter(Activity context, int layout, ViewGroup view, List<PartidaData> dataModel){
        this.context = context;
        viewHolder = view;
        this.dataModel = dataModel;

        initView(layout,view);
    }

    @Override
    protected View initView(int layout, ViewGroup view) {
        View holderView = super.initView(layout,view);
        mHolder = new ViewHolder(holderView);

        initValues(dataModel);

        // Clearing the container first means that a second presenter built on the same container
        // replaces the old view instead of stacking on top of it.
        view.removeAllViews();
        view.addView(holderView);

        return holderView;
    }

    /**
     * INICIA OS VALORES NA TELA
     * @param lastGameData
     */
    void initValues(List<PartidaData> lastGameData){

        LastResultAdapter lastResultAdapter = new LastResultAdapter(context, lastGameData, R.layout.adapter_last_results, new LastResultAdapter.Listener() {
            @Override
            public void onClick(int id) {
                // Tapping a result sends a tracking event with the match id, then opens
                // MatchHistoryActivity with the same id under the "id" extra.
                new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_ULTIMOSRESULTADOR_ABRIR, id).execute();

                Intent i = new Intent(context, MatchHistoryActivity.class);
                i.putExtra("id", id);
                context.startActivity(i);
            }
        } );

        mHolder.lastResults.setAdapter(lastResultAdapter);
        mHolder.lastResults.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL,false));

    }

    class ViewHolder{

        RecyclerView lastResults;

        public ViewHolder(View view){
            lastResults = view.findViewById(R.id.recycle_last_results);
        }

    }
}
