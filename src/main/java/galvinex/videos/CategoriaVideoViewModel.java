package galvinex.videos;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alvevan.spfcapp.R;

import data.VideosData;

import java.util.ArrayList;

import models.ErrorModel;

import repository.videos.CategoriaVideoRepository;

import galvinex.MainViewModel;

public class CategoriaVideoViewModel extends MainViewModel {

    MutableLiveData<ArrayList<VideosData>> mVideos;
    private CategoriaVideoRepository mRepository;


    public void setmRepository(CategoriaVideoRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<ArrayList<VideosData>> videos(){
        if (mVideos == null){
            mVideos = new MutableLiveData<>();
        }
        return mVideos;
    }


    public void clearLiveData(){
        // The next videos() call creates a fresh LiveData; observers still on the old one get only
        // the replies of requests made before.
        mVideos = null;
    }

    public void getVideos(String page, String cat, Activity activity){
        // The reply goes to the LiveData of the moment of the request, so after clearLiveData it
        // reaches neither a new one nor a null field.
        MutableLiveData<ArrayList<VideosData>> videos = mVideos;

        mRepository.getVideos(page, cat,  new CategoriaVideoRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(ArrayList<VideosData> video) {
                // setValue only works on the main thread, so this callback must arrive there.
                videos.setValue(video);
            }

            @Override
            public void onResponseError(String msg) {
                ErrorModel model = new ErrorModel();
                // This is an exact match against the localized string from the activity's
                // resources: code 1 means no videos right now, and any other message gets 2.
                if(msg.equals(activity.getResources().getString(R.string.sem_videos_no_momento))){
                    model.setError(1);
                }else {
                    model.setError(2);
                }

                model.setMsg(msg);
                mError.setValue(model);
            }

            @Override
            public void onResponseMessage(String msg) {

            }
        });
    }

}
