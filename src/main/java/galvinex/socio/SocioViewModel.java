package galvinex.socio;

import data.ServerCustomData;

import models.ErrorModel;
import models.MessageModel;

import repository.socio.SocioRepository;

import galvinex.MainViewModel;

public class SocioViewModel extends MainViewModel {

    private SocioRepository mRepository;

    public void setmRepository(SocioRepository mRepository) {
        this.mRepository = mRepository;
    }

    /**
     * The repository answers with the message "SocioAPI Atualizada" once the API settings are
     * stored; it is posted with id 1, which the screens wait for.
     */
    public void getSocioAPI(){
        mRepository.getSocioAPI(new SocioRepository.AsyncResponse() {
            @Override
            public void onResponseError(String message) {
                ErrorModel model = new ErrorModel();
                model.setError(0);
                model.setMsg(message);
                mError.postValue(model);
            }

            @Override
            public void onResponseSucces(ServerCustomData obj) {

            }

            @Override
            public void onResponseMessage(String message) {
                MessageModel model = new MessageModel();
                model.setId(1);
                model.setMsg(message);
                mMessage.postValue(model);
            }
        });
    }
}
