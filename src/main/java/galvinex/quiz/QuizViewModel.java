/*
 * Holds the home quiz in a LiveData that is created with the ViewModel, so a screen can observe
 * quizHome() before any load. Loading is explicit: each getQuizHome() call asks the repository
 * again and posts the new quiz. Error texts become ErrorModel values with code 0, and notices
 * become MessageModel values, on the inherited streams.
 */
package galvinex.quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.QuizData;

import models.ErrorModel;
import models.MessageModel;

import repository.quiz.QuizRepository;

import galvinex.MainViewModel;

public class QuizViewModel extends MainViewModel {

    private MutableLiveData<QuizData> quizHome = new MutableLiveData<>();
    private QuizRepository mRepository;

    public void setmRepository(QuizRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<QuizData> quizHome(){
        return quizHome;
    }

    /**
     * No quiz left comes as an error ("Sem quiz").
     */
    public void getQuizHome(){
        // setmRepository must have been called before this.
        mRepository.getQuizHome(new QuizRepository.AsyncResponse() {
            @Override
            public void onResponseError(String message) {
                ErrorModel model = new ErrorModel();
                model.setError(0);
                model.setMsg(message);
                mError.postValue(model);
            }

            @Override
            public void onResponseSucces(QuizData objects) {
                quizHome.postValue(objects);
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
