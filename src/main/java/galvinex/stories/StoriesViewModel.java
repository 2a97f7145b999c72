/*
 * Exposes the stories list as LiveData. The first stories() call builds the holder and starts a
 * single repository request, and later calls reuse the holder without asking again. The callback
 * posts the list on success, and maps error and message texts into ErrorModel (code 0) and
 * MessageModel values on the streams inherited from MainViewModel.
 */
package galvinex.stories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.InstagramData;

import java.util.List;

import models.ErrorModel;
import models.MessageModel;

import repository.stories.StoriesRepository;

import galvinex.MainViewModel;

public class StoriesViewModel extends MainViewModel {

    private MutableLiveData<List<InstagramData>> stories;
    private StoriesRepository mRepository;

    public void setmRepository(StoriesRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<List<InstagramData>> stories(){
        // Created and fetched only on the first call, so setmRepository must come first.
        if (stories == null){
            stories = new MutableLiveData<>();
            getStories();
        }
        return stories;
    }

    private void getStories(){
        mRepository.getStories(new StoriesRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(List<InstagramData> list) {
                // postValue lets the repository answer from a background thread; the list reaches
                // observers on the main thread.
                stories.postValue(list);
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
