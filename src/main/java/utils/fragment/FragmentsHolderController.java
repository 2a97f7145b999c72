package utils.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fragments.MainFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Swaps the fragments of one container. A context (a bottom tab) starts with its root fragment;
 * screens opened from it are stacked on top and back takes them off again. The titles name the
 * screens for the callers only: the host shows no title.
 */
public class FragmentsHolderController {

    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * The fragments in the container: the context's root first, the one on screen last.
     */
    private List<Fragment> stack = new ArrayList<>();

    public FragmentsHolderController(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Shows fragment as the root of a new context, dropping every fragment shown before. With
     * sameScreen (the context on screen was picked again) fragment is not used: the stack goes back
     * to the context's root, which reloads.
     */
    public void changeToFragmentContext(Fragment fragment, String tag, String title, boolean sameScreen) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (sameScreen && !stack.isEmpty()) {
            while (stack.size() > 1) {
                transaction.remove(stack.remove(stack.size() - 1));
            }
            Fragment root = stack.get(0);
            transaction.show(root).commitAllowingStateLoss();
            if (root instanceof MainFragment) {
                ((MainFragment) root).onReload();
            }
            return;
        }
        for (Fragment shown : stack) {
            transaction.remove(shown);
        }
        stack.clear();
        transaction.add(containerId, fragment, tag).commitAllowingStateLoss();
        stack.add(fragment);
    }

    /**
     * Opens fragment over the one on screen, which stays below it until back is pressed.
     */
    public void addFragmentInFrameSimple(Fragment fragment, String tag, String title) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!stack.isEmpty()) {
            transaction.hide(stack.get(stack.size() - 1));
        }
        transaction.add(containerId, fragment, tag).commitAllowingStateLoss();
        stack.add(fragment);
    }

    /**
     * Closes the fragment on screen and shows the one below, telling it through onBackPressed.
     * Returns false, closing nothing, when only the context's root is left.
     */
    public boolean onBackPressed() {
        if (stack.size() <= 1) {
            return false;
        }
        Fragment top = stack.remove(stack.size() - 1);
        Fragment below = stack.get(stack.size() - 1);
        fragmentManager.beginTransaction().remove(top).show(below).commitAllowingStateLoss();
        if (below instanceof MainFragment) {
            ((MainFragment) below).onBackPressed();
        }
        return true;
    }

    public Fragment getCurrentFragment() {
        if (stack.isEmpty()) {
            return fragmentManager.findFragmentById(containerId);
        }
        return stack.get(stack.size() - 1);
    }
}
