package data;

import androidx.fragment.app.Fragment;

/**
 * A fragment with the name it is shown or stacked under.
 */
public class FragmentData {

    private Fragment fragment;
    private String name;

    public FragmentData(Fragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getName() {
        return name;
    }
}
