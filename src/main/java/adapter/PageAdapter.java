/*
 * Serves ViewPager pages from a list of FragmentHolder entries, each page's fragment coming from
 * its holder. setFragment, addFragment and removeFragment first remove the page's current fragment
 * from the FragmentManager, then change the list or holder, then call notifyDataSetChanged.
 * Because getItemPosition reports every page as gone, the pager then rebuilds its pages through
 * getItem. setPrimaryItem tracks the shown fragment and asks a DynamicHeightViewPager to measure
 * it when the page changes.
 */
package adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import data.FragmentData;

import java.util.List;

import utils.FragmentHolder;

import view.DynamicHeightViewPager;

public class PageAdapter extends FragmentStatePagerAdapter {
    private List<FragmentHolder> list;
    private FragmentManager mFragmentManager;
    private Fragment mCurrentFragment;
    /**
     * Position last measured in setPrimaryItem. Because it starts at 0, the measuring branch skips
     * page 0 when it is first shown.
     */
    private int mCurrentPosition = 0;

    public PageAdapter(FragmentManager fm, List<FragmentHolder> list) {
        super(fm);
        mFragmentManager = fm;
        this.list = list;
    }

    public List<FragmentHolder> getList() {
        return list;
    }

    public void setList(List<FragmentHolder> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setFragment(FragmentData fragmentData, int position){
        FragmentHolder frag = new FragmentHolder(fragmentData);
        // commitAllowingStateLoss lets the removal commit even after the host has saved its state.
        // The new holder then takes the same index, so the list size is unchanged.
        mFragmentManager.beginTransaction().remove(this.list.get(position).getFragment()).commitAllowingStateLoss();
        this.list.remove(position);
        this.list.add(position, frag);
        notifyDataSetChanged();
    }

    public String getFragmentName(int position){
        return this.list.get(position).getFragmentData().getName();
    }

    public void addFragment(FragmentData fragmentData, int position) {
        mFragmentManager.beginTransaction().remove(this.list.get(position).getFragment()).commitAllowingStateLoss();
        this.list.get(position).addFragment(fragmentData);
        notifyDataSetChanged();
    }

    public void removeFragment(int position){
        mFragmentManager.beginTransaction().remove(this.list.get(position).getFragment()).commitAllowingStateLoss();
        this.list.get(position).removeFragment(this.list.get(position).getFragmentData());
        notifyDataSetChanged();
    }

    public Fragment getmCurrentFragment() {
        return mCurrentFragment;
    }

    public FragmentManager getmFragmentManager() {
        return mFragmentManager;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public Fragment getItem(int position) {
        return this.list.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        // Example: page 0 is shown first and nothing is measured; swiping to page 1 with its view
        // created stores 1 and measures that view. If the view is still null, the position is not
        // stored, so the next call for that page tries again.
        if (position != mCurrentPosition && container instanceof DynamicHeightViewPager) {
            Fragment fragment = (Fragment) object;
            DynamicHeightViewPager pager = (DynamicHeightViewPager) container;
            if (fragment.getView() != null) {
                mCurrentPosition = position;
                pager.measureCurrentView(fragment.getView());
            }
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, which is
        // how swapped fragments become visible.
        return PagerAdapter.POSITION_NONE;
    }

}
