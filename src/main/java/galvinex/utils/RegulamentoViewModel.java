/*
 * Fetches one RegulamentoModel by id and a list of PositonData documents through an injected
 * RegulamentoRepository, and exposes both as LiveData. setmRepository must be called before
 * getRegulamento(int) or the first getDocs(), because both call the repository. Both requests use
 * the same AsyncResponse type, so each one implements the other request's callbacks with empty
 * bodies. Results go out through postValue, which accepts a call from any thread.
 */
package galvinex.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import data.PositonData;

import java.util.List;

import models.ErrorModel;
import models.MessageModel;
import models.utils.RegulamentoModel;

import repository.utils.RegulamentoRepository;

import utils.LoadEmbed;

import galvinex.MainViewModel;

public class RegulamentoViewModel extends MainViewModel {

    private MutableLiveData<RegulamentoModel> regulamento = new UmaVez<>();
    private MutableLiveData<List<PositonData>> docs;
    private RegulamentoRepository mRepository;

    public void setmRepository(RegulamentoRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<RegulamentoModel> getRegulamento(){
        return regulamento;
    }

    public LiveData<List<PositonData>> getDocs(){
        // Only the first call creates docs and starts the fetch; later calls return the same
        // LiveData and do not reload.
        if (docs == null){
            docs = new MutableLiveData<>();
            getDocuments();
        }
        return docs;
    }

    public void getRegulamento(int id){
        mRepository.getRegulamento(id, new RegulamentoRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(RegulamentoModel model) {
                // The documentacao text is replaced with the output of LoadEmbed.loadHtmlEmbed
                // before posting, so observers only ever receive the processed value.
                model.setDocumentacao(LoadEmbed.loadHtmlEmbed(model.getDocumentacao()));
                regulamento.postValue(model);
            }

            @Override
            public void onResponseMessage(String msg) {
                MessageModel messageModel = new MessageModel();
                messageModel.setMsg(msg);
                mMessage.postValue(messageModel);
            }

            @Override
            public void onResponseError(String msg) {
                ErrorModel model = new ErrorModel();
                // Every failure from this request is posted to the inherited mError with code 0.
                model.setError(0);
                model.setMsg(msg);
                mError.postValue(model);
            }

            @Override
            public void onResponseSucces(List<PositonData> docs) {

            }
        });
    }


    private void getDocuments(){
        mRepository.getDocuments(new RegulamentoRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(RegulamentoModel model) {

            }

            @Override
            public void onResponseSucces(List<PositonData> docs) {
                // The class-qualified name is needed because the parameter docs shadows the field.
                RegulamentoViewModel.this.docs.postValue(docs);
            }

            // Messages and errors from the documents request are ignored, so in those cases docs
            // receives no value.
            @Override
            public void onResponseMessage(String msg) {

            }

            @Override
            public void onResponseError(String msg) {

            }
        });
    }

}
