/*
 * Supplies the home news banners as a LiveData list. The first noticia() call creates the holder
 * and requests the news once, and later calls return the same holder without asking again. The
 * repository callback posts the list, or turns error and message texts into ErrorModel (code 0)
 * and MessageModel values on the inherited mError and mMessage.
 */
package galvinex.noticia;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.BannerData;

import java.util.List;

import models.ErrorModel;
import models.MessageModel;

import repository.noticia.NoticiaRepository;

import galvinex.MainViewModel;

public class NoticiaViewModel extends MainViewModel {

    private MutableLiveData<List<BannerData>> noticia;
    private NoticiaRepository mRepository;

    public void setmRepository(NoticiaRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<List<BannerData>> noticia(){
        // Created and fetched only on the first call, so setmRepository must come first.
        if (noticia == null){
            noticia = new MutableLiveData<>();
            getNoticias();
        }
        return noticia;
    }

    /**
     * Asks for the news of the home screen (home 1).
     */
    private void getNoticias(){
        // getNoticias is private and runs only right after noticia is assigned, so the callback
        // never posts into a null holder.
        mRepository.getNoticias(1, new NoticiaRepository.AsyncResponse() {
            @Override
            public void onResponseError(String message) {
                ErrorModel model = new ErrorModel();
                model.setError(0);
                model.setMsg(message);
                mError.postValue(model);
            }

            @Override
            public void onResponseSucces(List<BannerData> obj) {
                // A failed request leaves the list unset, so a screen learns of it only through
                // mError.
                noticia.postValue(obj);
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
