package galvinex;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.util.concurrent.atomic.AtomicBoolean;

import models.ErrorModel;
import models.MessageModel;

/**
 * Base of the view models: the messages and errors of their repositories reach the screens here.
 */
public class MainViewModel extends ViewModel {

    protected MutableLiveData<MessageModel> mMessage = new UmaVez<>();
    protected MutableLiveData<ErrorModel> mError = new UmaVez<>();

    public LiveData<MessageModel> getMessage() {
        return mMessage;
    }

    public LiveData<ErrorModel> getError() {
        return mError;
    }

    /**
     * Hands each value to the screen once: a screen that observes again (in onResume) does not get
     * the last one again, and of several observers only one gets it.
     */
    public static class UmaVez<T> extends MutableLiveData<T> {
        private final AtomicBoolean pendente = new AtomicBoolean(false);

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            super.observe(owner, value -> {
                if (pendente.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            });
        }

        @Override
        public void setValue(T value) {
            pendente.set(true);
            super.setValue(value);
        }
    }
}
