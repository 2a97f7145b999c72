/*
 * Retrieves the surveys for the home screen as a list of QuizData. getPesquisaHome saves the
 * callback and starts AsyncOperation with no parameters and this repository as listener. onSucces
 * decodes "itens" from the "Object" reply with Gson. Unlike the silent list handlers, a null parse
 * is reported as the error "Erro ao obter pesquisas".
 */
package repository.pesquisa;

import android.app.Activity;

import com.google.gson.Gson;

import data.QuizData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;

public class PesquisaRepository extends MainRepository {

    private final int OP_GET_PPESQUISA_HOME = 0;

    /**
     * There is no no-argument constructor here, so each instance is built with an Activity for
     * AsyncOperation.
     */
    public PesquisaRepository(Activity context) {
        this.context = context;
    }

    AsyncResponse asyncResponse;
    public interface AsyncResponse {
        void onResponseError(String message);
        void onResponseSucces(List<QuizData> obj);
        void onResponseMessage(String message);
    }

    public void getPesquisaHome(AsyncResponse response) {
        this.asyncResponse = response;
        this.getPesquisaHome();
    }

    private void getPesquisaHome() {

        AsyncOperation asyncOperation = new AsyncOperation(context, 118, OP_GET_PPESQUISA_HOME, this);
        asyncOperation.execute();
    }


    @Override
    public void onSucces(int idRequest, int request, JSONObject response) {
        super.onSucces(idRequest, request, response);

        try {

            if (idRequest == OP_GET_PPESQUISA_HOME && response.has("Object")) {
                Gson gson = new Gson();
                JSONObject obj = response.getJSONObject("Object");
                QuizData[] quizzes = gson.fromJson(obj.getString("itens"), QuizData[].class);
                // An empty "itens" array still counts as success and yields an empty list.
                if (quizzes != null) {
                    List<QuizData> list = new ArrayList<>(Arrays.asList(quizzes));
                    asyncResponse.onResponseSucces(list);
                } else {
                    asyncResponse.onResponseError("Erro ao obter pesquisas");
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
