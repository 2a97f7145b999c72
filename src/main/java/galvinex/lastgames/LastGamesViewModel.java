/*
 * Exposes the last games list to a screen as LiveData. The first lastGames() call builds the
 * holder and starts one repository request. The callback posts the list on success, and turns
 * failure and notice texts into ErrorModel and MessageModel values on the mError and mMessage
 * streams inherited from MainViewModel.
 */
package galvinex.lastgames;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.PartidaData;

import java.util.List;

import models.ErrorModel;
import models.MessageModel;

import repository.lastgames.LastGamesRepository;

import galvinex.MainViewModel;

public class LastGamesViewModel extends MainViewModel {

    private MutableLiveData<List<PartidaData>> lastGames;
    private LastGamesRepository mRepository;

    public void setmRepository(LastGamesRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<List<PartidaData>> lastGames(){
        // Created and fetched only on the first call, so setmRepository must come first.
        if (lastGames == null){
            lastGames = new MutableLiveData<>();
            getLastGames();
        }
        return lastGames;
    }

    private void getLastGames(){
        mRepository.getList(new LastGamesRepository.AsyncResponse() {
            @Override
            public void onResponseError(String message) {
                ErrorModel model = new ErrorModel();
                model.setError(0);
                model.setMsg(message);
                // In this class every error carries code 0, with the repository's text as its
                // message.
                mError.postValue(model);
            }

            @Override
            public void onResponseSucces(List<PartidaData> obj) {
                // postValue lets the callback run on any thread; observers then get the list on
                // the main thread.
                lastGames.postValue(obj);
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
