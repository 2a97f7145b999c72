package galvinex.badges;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.BadgeData;

import java.util.List;

import models.ErrorModel;
import models.MessageModel;

import repository.badges.BadgeRepository;

import galvinex.MainViewModel;

public class BadgeViewModel extends MainViewModel {

    private MutableLiveData<List<BadgeData>> badges;
    private BadgeRepository mRepository;

    public void setmRepository(BadgeRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<List<BadgeData>> getBadges(){
        // Created and the first page fetched only on the first call, so setmRepository must come
        // first.
        if (badges == null){
            badges = new MutableLiveData<>();
            getBadges(1);
        }
        return badges;
    }

    /**
     * Each page is posted as a new list; a page with no badges is posted as null.
     */
    public void getBadges(int page){
        mRepository.getBadges(page, new BadgeRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(List<BadgeData> list) {
                badges.postValue(list);
            }

            @Override
            public void onResponseError(String message) {
                ErrorModel model = new ErrorModel();
                model.setError(0);
                model.setMsg(message);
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
