package galvinex.dailycheckin;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.DailyCheckinData;

import models.ErrorModel;
import models.MessageModel;

import repository.checkin.CheckinRepository;

import galvinex.MainViewModel;

public class CheckinDailyViewModel extends MainViewModel {

    private MutableLiveData<DailyCheckinData> checkins = new MutableLiveData<>();
    private CheckinRepository mRepository;

    public void setmRepository(CheckinRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<DailyCheckinData> checkins(){
        return checkins;
    }

    public void getCheckins(){
        mRepository.getCheckin(response());
    }

    public void setCheckins(int id){
        mRepository.setCheckIn(response(), id);
    }

    private CheckinRepository.AsyncResponse response(){
        return new CheckinRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(DailyCheckinData checkin) {
                checkins.postValue(checkin);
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
        };
    }
}
