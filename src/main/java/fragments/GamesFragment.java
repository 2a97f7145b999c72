package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alvevan.spfcapp.R;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

/**
 * The games tab: quiz, pesquisa and palpite as tabs, each tab showing its fragment below the tab
 * strip. It opens at the given tab, and only that first fragment gets the id (a quiz or a survey
 * question from a push).
 */
public class GamesFragment extends MainFragment {

    /**
     * The tab names the callers use, in the order of the tabs in fragment_games.
     */
    private static final String[] TABS = {"quiz", "pesquisa", "palpite"};

    private ViewHolder mHolder;

    private String tab = "quiz";
    private int id = -1;
    private Fragment current;

    public GamesFragment() {
    }

    public GamesFragment(String tab) {
        this.tab = tab;
    }

    public GamesFragment(String tab, int id) {
        this.tab = tab;
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        mHolder = new ViewHolder(view);

        return view;
    }

    @Override
    public void bind() {
        super.bind();

        // An unknown tab name opens the first tab.
        int position = Math.max(0, Arrays.asList(TABS).indexOf(tab));
        mHolder.tabs.getTabAt(position).select();
        showTab(position, id);

        // The listener is added after the first selection, so that selection does not add the
        // fragment twice.
        mHolder.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab selected) {
                showTab(selected.getPosition(), -1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab unselected) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab reselected) {
                onReload();
            }
        });
    }

    @Override
    public void unbind() {
        super.unbind();
        mHolder.tabs.clearOnTabSelectedListeners();
    }

    @Override
    public void onReload() {
        super.onReload();
        if (current instanceof MainFragment) {
            ((MainFragment) current).onReload();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (current instanceof MainFragment) {
            ((MainFragment) current).onBackPressed();
        }
    }

    /**
     * Replaces the fragment below the tabs with a new one for that tab. A positive id opens that
     * quiz or survey question; the palpite takes no id.
     */
    void showTab(int position, int id) {
        switch (position) {
            case 1:
                current = id > 0 ? new PesquisaFragment(id) : new PesquisaFragment();
                break;
            case 2:
                current = new PalpitesFragment();
                break;
            default:
                current = id > 0 ? new QuizFragment(id) : new QuizFragment();
                break;
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.games_frame, current, TABS[position])
                .commitAllowingStateLoss();
    }

    class ViewHolder {
        TabLayout tabs;

        public ViewHolder(View view) {
            tabs = view.findViewById(R.id.tab_games);
        }
    }
}
