/*
 * Loads the upcoming games once per ViewModel and exposes them as a NextGameModel, which pairs the
 * list with its hide flag. The first nextGames() call creates the holder and fires the only
 * request. The repository callback then posts the result, or wraps error and notice texts into
 * ErrorModel (code 0) and MessageModel values on the streams inherited from MainViewModel.
 */
package galvinex.nextgames;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import models.ErrorModel;
import models.MessageModel;
import models.nextgames.NextGameModel;

import repository.nextgames.NextGamesRepository;

import galvinex.MainViewModel;

public class NextGamesViewModel extends MainViewModel {

    private MutableLiveData<NextGameModel> nextGames;
    private NextGamesRepository mRepository;

    public void setmRepository(NextGamesRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<NextGameModel> nextGames(){
        // Created and fetched only on the first call, so setmRepository must come first.
        if (nextGames == null){
            nextGames = new MutableLiveData<>();
            getNextGames();
        }
        return nextGames;
    }

    /**
     * Asks for the games of the home screen (home 1).
     */
    private void getNextGames(){
        // The callback writes into nextGames. nextGames() assigns that field before calling this
        // private method, so it is never null when a result is posted.
        mRepository.getList(1, new NextGamesRepository.AsyncResponse() {
            @Override
            public void onResponseError(String message) {
                ErrorModel model = new ErrorModel();
                model.setError(0);
                model.setMsg(message);
                mError.postValue(model);
            }

            @Override
            public void onResponseSucces(NextGameModel obj) {
                nextGames.postValue(obj);
            }

            @Override
            public void onResponseMessage(String message) {
                MessageModel model = new MessageModel();
                model.setMsg(message);
                mMessage.postValue(model);
            }
        });
    }
}
