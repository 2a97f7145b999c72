/*
 * Exposes the tweets list as LiveData and loads it once, on the first tweets() call. loadTwitters
 * is public, so a screen can also reload later; each reload posts into the same holder the screen
 * already observes. Errors and notices become ErrorModel (code 0) and MessageModel values on the
 * inherited mError and mMessage.
 */
package galvinex.twitter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.TweetResultData;

import java.util.List;

import models.ErrorModel;
import models.MessageModel;

import repository.twitter.TwitterRepository;

import galvinex.MainViewModel;

public class TwitterViewModel extends MainViewModel {

    private MutableLiveData<List<TweetResultData>> tweets;
    private TwitterRepository mRepository;

    public void setmRepository(TwitterRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<List<TweetResultData>> tweets(){
        // Created and fetched only on the first call, so setmRepository must come first.
        if (tweets == null){
            tweets = new MutableLiveData<>();
            loadTwitters();
        }
        return tweets;
    }

    /**
     * The callback posts into tweets, so tweets() must have run once before this is called
     * directly.
     */
    public void loadTwitters(){
        mRepository.getTwetters(new TwitterRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(List<TweetResultData> list) {
                tweets.postValue(list);
            }

            @Override
            public void onResponseError(String errorMesage) {
                ErrorModel model = new ErrorModel();
                model.setError(0);
                model.setMsg(errorMesage);
                mError.postValue(model);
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
