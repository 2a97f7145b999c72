/*
 * Loads a list of VideosData through an injected VideosRepository and publishes it through the
 * LiveData returned by videos(). Failures go to the inherited mError as ErrorModel values.
 * videos() must be called before getVideos, because the success callback writes to mVideos, which
 * only videos() creates.
 */
package galvinex.videos;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alvevan.spfcapp.R;

import data.VideosData;

import java.util.ArrayList;

import models.ErrorModel;

import repository.videos.VideosRepository;

import galvinex.MainViewModel;

public class VideosViewModel extends MainViewModel {

    MutableLiveData<ArrayList<VideosData>> mVideos;
    private VideosRepository mRepository;


    public void setmRepository(VideosRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<ArrayList<VideosData>> videos(){
        if (mVideos == null){
            mVideos = new MutableLiveData<>();
        }
        return mVideos;
    }



    public void getVideos(Activity activity){

        mRepository.getVideos( new VideosRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(ArrayList<VideosData> video) {
                // mVideos is read when the reply arrives, not when the request is made, and
                // setValue must run on the main thread.
                mVideos.setValue(video);
            }

            @Override
            public void onResponseError(String msg) {
                ErrorModel model = new ErrorModel();
                // The code is 1 only when msg equals the R.string.sem_videos_no_momento text; any
                // other message gets 2.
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
