package galvinex.user;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import informations.UserInformation;

import models.ErrorModel;
import models.MessageModel;
import models.user.UserModel;

import repository.user.UserRepository;

import galvinex.MainViewModel;

public class UserViewModel extends MainViewModel {

    /**
     * Error codes: 0 when no user could be loaded (the splash then goes to login), 1 for the other
     * requests (the splash stays and shows the text), CheckError when the terms were not accepted.
     */
    public static final int CheckError = 2;

    /**
     * Messages of the user load carry this id, so the edit screen can leave them out.
     */
    private static final int MSG_GET_USER = 12;

    private MutableLiveData<UserModel> userData = new MutableLiveData<>();
    private UserRepository mRepository;

    public void setmRepository(UserRepository mRepository) {
        this.mRepository = mRepository;
    }

    public LiveData<UserModel> getUserData(){
        return userData;
    }

    /**
     * Fetches the user from the server.
     */
    public void getUser(){
        mRepository.getUser(response(MSG_GET_USER, 0));
    }

    /**
     * false gives the stored user. true fetches it from the server; with no stored user it gets a
     * user id for a new account instead (a new one only when none is known yet) and posts null, so
     * the screen goes to login.
     */
    public void getUser(boolean fromServer){
        if (!fromServer){
            mRepository.getSaved(response(MSG_GET_USER, 0));
        } else if (mRepository.hasUser()){
            getUser();
        } else if (UserInformation.getUserId() > 0){
            mRepository.getNotNewIdUser(response(MSG_GET_USER, 0));
        } else {
            mRepository.getNewIdUser(response(MSG_GET_USER, 0));
        }
    }

    public void getSocio(){
        mRepository.getSocio(response(0, 1));
    }

    public void getSocio(String cpf){
        mRepository.getSocio(cpf, response(0, 1));
    }

    public void singIn(String email, String pass, String token){
        mRepository.loginUser(email, pass, token, response(0, 1));
    }

    /**
     * On success the user is not posted: the message "succesSignup" is, and the screen then signs
     * in with the same email and password.
     */
    public void singUp(String name, String email, String pass, String repeat, String token, boolean terms){
        if (!terms){
            postError(CheckError, "Aceite os termos de uso");
            return;
        }
        if (!pass.equals(repeat)){
            postError(1, "As senhas não conferem");
            return;
        }
        mRepository.createUser(name, email, pass, token, new UserRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(UserModel userModel) {
                postMessage(0, "succesSignup");
            }

            @Override
            public void onResponseError(String error) {
                postError(1, error);
            }

            @Override
            public void onResponseMessage(String message) {
                postMessage(0, message);
            }
        });
    }

    public void forgot(String email){
        mRepository.forgot(email, response(0, 1));
    }

    public void changeSenha(String senha, String repetir){
        if (!senha.equals(repetir)){
            postError(1, "As senhas não conferem");
            return;
        }
        mRepository.changePassword(senha, response(0, 1));
    }

    public void uploadUser(UserModel userModel){
        mRepository.uploadUser(userModel, response(0, 1));
    }

    public void uploadPhoto(Uri uri, int cam, boolean fromCamera){
        mRepository.uploadFoto(uri, cam, fromCamera, response(0, 1));
    }

    /**
     * Every request posts its user to userData; messages and errors get the given id and code.
     */
    private UserRepository.AsyncResponse response(int idMessage, int errorCode){
        return new UserRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(UserModel userModel) {
                userData.postValue(userModel);
            }

            @Override
            public void onResponseError(String error) {
                postError(errorCode, error);
            }

            @Override
            public void onResponseMessage(String message) {
                postMessage(idMessage, message);
            }
        };
    }

    private void postMessage(int id, String msg){
        MessageModel model = new MessageModel();
        model.setId(id);
        model.setMsg(msg);
        mMessage.postValue(model);
    }

    private void postError(int code, String msg){
        ErrorModel model = new ErrorModel();
        model.setError(code);
        model.setMsg(msg);
        mError.postValue(model);
    }
}
