package utils;

import androidx.fragment.app.Fragment;

import data.FragmentData;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a pager: a stack of fragments of which the last added is the one shown.
 */
public class FragmentHolder {

    private List<FragmentData> fragments = new ArrayList<>();

    public FragmentHolder(FragmentData fragmentData) {
        fragments.add(fragmentData);
    }

    public Fragment getFragment() {
        return getFragmentData().getFragment();
    }

    public FragmentData getFragmentData() {
        return fragments.get(fragments.size() - 1);
    }

    public void addFragment(FragmentData fragmentData) {
        fragments.add(fragmentData);
    }

    /**
     * The first fragment of the page stays, so the page always has one to show.
     */
    public void removeFragment(FragmentData fragmentData) {
        if (fragments.size() > 1) {
            fragments.remove(fragmentData);
        }
    }
}
