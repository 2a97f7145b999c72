/*
 * Keeps the home screen's recent surveys in a LiveData that is refreshed on every lastPesquisas()
 * call, not just the first. The holder is created once and reused, so each reload posts into the
 * same object the screen already observes. Errors and notices from the repository become
 * ErrorModel (code 0) and MessageModel values on the inherited streams.
 */
package galvinex.pesquisa;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.QuizData;

import java.util.List;

import models.ErrorModel;
import models.MessageModel;

import repository.pesquisa.PesquisaRepository;

import galvinex.MainViewModel;

public class PesquisaViewModel extends MainViewModel {

    private MutableLiveData<List<QuizData>> lastPesquisas;
    private PesquisaRepository mRepository;

    public void setmRepository(PesquisaRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<List<QuizData>> lastPesquisas(){
        // Fetched on every call, so the home shows the user's latest votes; setmRepository must
        // come first.
        if (lastPesquisas == null){
            lastPesquisas = new MutableLiveData<>();
        }
        // Two calls made close together each start a request. Because postValue keeps only the
        // latest pending value, the screen may see just one of the two results.
        getPesquisaHome();
        return lastPesquisas;
    }

    private void getPesquisaHome(){
        mRepository.getPesquisaHome(new PesquisaRepository.AsyncResponse() {
            @Override
            public void onResponseError(String message) {
                ErrorModel model = new ErrorModel();
                model.setError(0);
                model.setMsg(message);
                mError.postValue(model);
            }

            @Override
            public void onResponseSucces(List<QuizData> obj) {
                lastPesquisas.postValue(obj);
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
