/*
 * Loads the single quiz for the home screen and hands it to the caller as one QuizData.
 * getQuizHome stores the callback and runs AsyncOperation tagged with OP_ID_QUIZ. onSucces then
 * chooses between success and the error "Sem quiz". Unlike the list repositories, here "Object"
 * itself holds the quiz, not an "itens" string inside it.
 */
package repository.quiz;

import android.app.Activity;

import com.google.gson.Gson;

import data.QuizData;


import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

public class QuizRepository extends MainRepository {
    public QuizRepository(Activity context) {
        this.context = context;
    }

    private AsyncResponse asyncResponse;
    public interface AsyncResponse {
        void onResponseError(String message);

        void onResponseSucces(QuizData objects);

        void onResponseMessage(String message);
    }

    public void getQuizHome(AsyncResponse response) {
        this.asyncResponse = response;
        this.getQuizHome();
    }

    private void getQuizHome() {

        AsyncOperation asyncOperation = new AsyncOperation(context, 135, OP_ID_QUIZ, this);
        asyncOperation.execute();
    }

    /**
     * Using this constant in getQuizHome above is legal because methods may refer to fields
     * declared later. onSucces compares idRequest against it.
     */
    private static final int OP_ID_QUIZ = 2;

    @Override
    public void onSucces(int idRequest, int request, JSONObject response) {
        super.onSucces(idRequest, request, response);

        try {

            if (idRequest == OP_ID_QUIZ) {

                if (response.has("Object")) {

                    // A reply of the literal text "[]" means no quiz. It is checked as a string
                    // before Gson runs, because Gson cannot map an array onto QuizData and would
                    // throw.
                    if (!response.getString("Object").equals("[]")) {
                        Gson gson = new Gson();
                        QuizData quiz = gson.fromJson(response.getString("Object"), QuizData.class);

                        if (quiz != null) {
                            asyncResponse.onResponseSucces(quiz);
                        } else {
                            asyncResponse.onResponseError("Sem quiz");
                        }

                    } else {
                        asyncResponse.onResponseError("Sem quiz");
                    }

                } else {
                    asyncResponse.onResponseError("Sem quiz");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onError(int idRequest, int request, JSONObject response) {
        super.onError(idRequest, request, response);
    }
}
