package galvinex.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import galvinex.MainViewModel;

/**
 * Screens give coins here; StartMenuActivity observes them and shows the count only while
 * canChange is true, then sets it back to false.
 */
public class MoedasViewModel extends MainViewModel {

    private MutableLiveData<Boolean> hasToChange = new MutableLiveData<>();
    private MutableLiveData<Integer> moedas = new MutableLiveData<>();

    public LiveData<Boolean> canChange(){
        return hasToChange;
    }

    public LiveData<Integer> getMoedas(){
        return moedas;
    }

    public void setHasToChange(boolean change){
        hasToChange.postValue(change);
    }

    /**
     * The go-ahead is posted before the coins, so it reaches the observer first.
     */
    public void giveMoedas(int quant){
        hasToChange.postValue(true);
        moedas.postValue(quant);
    }
}
