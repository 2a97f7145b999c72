package galvinex;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import models.ErrorModel;
import models.MessageModel;

/**
 * Base of the view models: the messages and errors of their repositories reach the screens here.
 */
public class MainViewModel extends ViewModel {

    protected MutableLiveData<MessageModel> mMessage = new MutableLiveData<>();
    protected MutableLiveData<ErrorModel> mError = new MutableLiveData<>();

    public LiveData<MessageModel> getMessage() {
        return mMessage;
    }

    public LiveData<ErrorModel> getError() {
        return mError;
    }
}
