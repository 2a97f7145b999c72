package galvinex.audioteca;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.PlaylistItemData;

import models.ErrorModel;
import models.MessageModel;

import repository.audioteca.AudioTecaRepository;

import galvinex.MainViewModel;

public class AudioTecaViewModel extends MainViewModel {

    private MutableLiveData<PlaylistItemData> audio;
    private AudioTecaRepository mRepository;

    public void setmRepository(AudioTecaRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<PlaylistItemData> audio(){
        // Created and fetched only on the first call, so setmRepository must come first.
        if (audio == null){
            audio = new MutableLiveData<>();
            getAudioHome();
        }
        return audio;
    }

    private void getAudioHome(){
        mRepository.getAudioHome(new AudioTecaRepository.AsyncResponseHome() {
            @Override
            public void onResponseSucces(PlaylistItemData playlistItemData) {
                audio.postValue(playlistItemData);
            }

            @Override
            public void onResponseMessage(String msg) {
                MessageModel model = new MessageModel();
                model.setMsg(msg);
                mMessage.postValue(model);
            }

            @Override
            public void onResponseError(String msg) {
                ErrorModel model = new ErrorModel();
                model.setError(0);
                model.setMsg(msg);
                mError.postValue(model);
            }
        });
    }
}
