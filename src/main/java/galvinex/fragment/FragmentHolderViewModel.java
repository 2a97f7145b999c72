package galvinex.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.FragmentData;

import galvinex.MainViewModel;

/**
 * Screens ask here for a fragment to be pushed; StartMenuActivity observes it and shows the
 * fragment only while canChange is true, then sets it back to false.
 */
public class FragmentHolderViewModel extends MainViewModel {

    private MutableLiveData<Boolean> hasToChange = new MutableLiveData<>();
    private MutableLiveData<FragmentData> fragment = new MutableLiveData<>();

    public LiveData<Boolean> canChange(){
        return hasToChange;
    }

    public LiveData<FragmentData> getFragment(){
        return fragment;
    }

    public void setHasToChange(boolean change){
        hasToChange.postValue(change);
    }

    /**
     * The go-ahead is posted before the fragment, so it reaches the observer first.
     */
    public void changeFragment(Fragment mFragment, String name){
        hasToChange.postValue(true);
        fragment.postValue(new FragmentData(mFragment, name));
    }
}
