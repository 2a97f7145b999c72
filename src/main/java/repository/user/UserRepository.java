/*
 * Manages the app user: server requests for login, sign-up, profile and photo upload, password
 * change and reset, membership lookup and a new id, plus a local UserModel kept as JSON in
 * SecurePreferences under one key. Each public entry stores the caller's AsyncResponse in one
 * field and starts an AsyncOperation with an OP_ constant and this as listener. onSucces and
 * onError switch on that constant to parse the reply and notify the callback. savedUser is the
 * in-memory copy: getSavedUser reloads it, passUserInfos edits it, and changeUserModelValues
 * merges it into the stored copy, saves it and publishes its id to UserInformation.
 */
package repository.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import data.SocioData;

import informations.UserInformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import models.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import repository.MainRepository;

import utils.AsyncOperation;
import utils.SecurePreferences;
import utils.UTILS;

public class UserRepository extends MainRepository {

    /**
     * Holds only the latest callback; every public call replaces it, so any reply still in flight
     * reaches the newest caller.
     */
    private AsyncResponse asyncResponse;

    /**
     * Null until getSavedUser finds a stored user or createUser seeds one; getSocio, uploadUser
     * and the upload and create success branches read it without a null check.
     */
    private UserModel savedUser;

    /**
     * The op values only have to be distinct within this class, because onSucces and onError
     * dispatch on them; their order carries no meaning.
     */
    private final int OP_GET_USER = 0;
    private final int OP_UPLOAD_USER = 1;
    private final int OP_UPLOAD_FOTO = 2;
    private final int OP_POST_LOGIN = 3;
    private final int OP_POST_CREATE = 4;
    private final int OP_FORGOT = 5;
    private final int OP_CHANGE_PASSWORD = 8;
    private final int OP_GET_SOCIO = 6;
    private final int OP_SET_SOCIO = 7;
    private final int OP_GET_NEW_ID = 9;

    /**
     * Leaves context and securePreferences as the base class sets them, so methods that use
     * preferences need the three-argument constructor.
     */
    public UserRepository(){
        super();
    }

    public UserRepository(Activity context) {
        super();
        this.context = context;
    }

    public UserRepository(Activity context, SecurePreferences securePreferences){
        super();
        this.context = context;
        this.securePreferences = securePreferences;
        // Loading here means savedUser is ready for passUserInfos and getSocio when a user is
        // already stored.
        getSavedUser();
    }

    /**
     * On success the reply only sets the UserInformation user id, and the callback receives null
     * instead of a model.
     */
    public void getNewIdUser(AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        AsyncOperation o = new AsyncOperation(this.context, 170, OP_GET_NEW_ID, this);
        o.execute();
    }

    public void getNotNewIdUser(AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
        // Answers at once with null, the same shape as a successful getNewIdUser, so callers can
        // handle both the same way.
        asyncResponse.onResponseSucces(null);
    }

    public void getUser(AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        AsyncOperation o = new AsyncOperation(this.context, 121, OP_GET_USER, this);
        o.execute();
    }

    public void getSaved(AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        if(hasUser()) {
            if(savedUser == null){
                // The JSON is parsed only once; after that the cached savedUser is reused.
                savedUser = new Gson().fromJson(this.securePreferences.getString("prts:user:OIH@!*#$*!9198efkpfdanDQW2", ""), UserModel.class);
            }

            // changeUserModelValues merges savedUser into a fresh copy read from preferences,
            // saves it and returns that new object, so the callback does not get savedUser itself.
            this.asyncResponse.onResponseSucces(changeUserModelValues(savedUser));
        }else {
            this.asyncResponse.onResponseError("Sem Usuario Salvo");
        }
    }

    public void uploadUser(UserModel userModel, AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        uploadUser(userModel);
    }

    public void saveUser(UserModel userModel, boolean offLine) {
        // changeUserModelValues already merges the argument over the stored copy and saves it; the
        // result is then saved again under the same key.
        saveUser(changeUserModelValues(userModel));
    }

    public void uploadFoto(Uri uri, int screen, boolean isCamera, AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        uploadPhoto(screen, uri, isCamera);
    }

    public void loginUser(String email, String pass, String fb, AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        Hashtable hash = new Hashtable();
        hash.put("email", email);
        hash.put("senha", pass);
        // idUser is sent only for a real value: with fb null or "0" the request has just email and
        // senha.
        if(fb != null && !fb.equals("0")){
            hash.put("idUser", fb);
        }

        AsyncOperation o = new AsyncOperation(this.context, 1, OP_POST_LOGIN, this);
        o.execute(hash);
    }

    public void createUser(String nome, String email, String pass, String fb, AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        // Seeds savedUser so the OP_POST_CREATE branch can attach the server's id to it; Hashtable
        // rejects null values, so no argument here may be null.
        this.savedUser = new UserModel(nome, email);
        Hashtable hash = new Hashtable();
        hash.put("nome", nome);
        hash.put("email", email);
        hash.put("senha", pass);
        hash.put("idUser", fb);

        AsyncOperation o = new AsyncOperation(this.context, 2, OP_POST_CREATE, this);
        o.execute(hash);
    }

    public void forgot(String email, AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        Hashtable hash = new Hashtable();
        hash.put("email", email);
        AsyncOperation o = new AsyncOperation(this.context, 39, OP_FORGOT, this);
        o.execute(hash);
    }

    public void getSocio(AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        // There are three paths: the in-memory cpf is used, or a stored user is loaded and the
        // method runs once more, or an error is reported with no request.
        if(savedUser != null){
            getSocio(savedUser.getCpf());
        }else if(hasUser()){
            getSavedUser();
            getSocio(asyncResponse);
        }else{
            this.asyncResponse.onResponseError("Sem Usuario Salvo");
        }
    }
    public void getSocio(String cpf, AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        // The given cpf also overwrites savedUser's cpf and is uploaded with the profile before
        // the lookup.
        getSocio(cpf);
    }

    public void changePassword(String pass, AsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
        changePassword(pass);
    }


    /**
     * Builds a request table holding only the fields that differ from the stored copy, and applies
     * the same changes to savedUser. For example, with stored nome "Ana" and a new email, the
     * table is {"email": new}. Empty strings mean "leave unchanged", so a field cannot be cleared
     * this way. Every string getter must return non-null, because isEmpty is called on it.
     */
    private Hashtable<String,Object> passUserInfos(UserModel userModel){
        Hashtable<String, Object> user = new Hashtable<>();

        // Reload the persisted copy so changes are compared against what is stored
        getSavedUser();
        if (!userModel.getEmail().isEmpty() && !userModel.getEmail().equals(savedUser.getEmail())) {
            user.put("email", userModel.getEmail());
            savedUser.setEmail(userModel.getEmail());
        }

        if (!userModel.getNome().isEmpty() && (!userModel.getNome().equals(savedUser.getNome()))) {
            user.put("nome", userModel.getNome());
            savedUser.setNome(userModel.getNome());
        }

        if (!userModel.getCpf().isEmpty() && !userModel.getCpf().equals(savedUser.getCpf())){
            user.put("cpf",userModel.getCpf());
            savedUser.setCpf(userModel.getCpf());
        }

        if (!userModel.getCelular().isEmpty() && !userModel.getCelular().equals(savedUser.getCelular())) {
            user.put("celular", userModel.getCelular());
            savedUser.setCelular(userModel.getCelular());
        }

        if (!userModel.getDn().isEmpty() && (!userModel.getDn().equals(savedUser.getDn()))) {
            // The request carries the UTILS.formatBirthDate form, while savedUser keeps the raw
            // value, so the next comparison is made against the raw form.
            String formatted = UTILS.formatBirthDate(userModel.getDn());
            user.put("dn", formatted);
            savedUser.setDn(userModel.getDn());
        }

        if (!userModel.getSexo().isEmpty() && !userModel.getSexo().equals(savedUser.getSexo())) {
            user.put("sexo", userModel.getSexo());
            savedUser.setSexo(userModel.getSexo());
        }

        // This field has no empty check, so any difference is sent and stored.
        if (userModel.getSocioTorcedor() != savedUser.getSocioTorcedor()) {
            user.put("socioTorcedor", userModel.getSocioTorcedor());
            savedUser.setSocioTorcedor(userModel.getSocioTorcedor());
        }

        if (userModel.getSocioBeneficio() != savedUser.getSocioBeneficio()) {
            // socioBeneficio and socioStatus update only the local copy and are never put in the
            // request table.
            savedUser.setSocioBeneficio(userModel.getSocioBeneficio());
        }

        if (!userModel.getSocioStatus().isEmpty() && !userModel.getSocioStatus().equals(savedUser.getSocioStatus())) {
            savedUser.setSocioStatus(userModel.getSocioStatus());
        }

        return user;
    }

    /**
     * Starts from the stored copy when one exists, or from a blank UserModel, and lets secureParce
     * fold the argument into it. It then sets the UserInformation id and writes the result back,
     * returning an object that is not the argument.
     */
    private UserModel changeUserModelValues(UserModel userModel){
        UserModel updatedUser = new UserModel();

        if(this.hasUser()){
            updatedUser = new Gson().fromJson(this.securePreferences.getString("prts:user:OIH@!*#$*!9198efkpfdanDQW2", ""), UserModel.class);
        }

        updatedUser.secureParce(userModel);
        UserInformation.setUserId(updatedUser.getId());
        saveUser(updatedUser);
        return updatedUser;
    }

    /**
     * Presence of this key is the only test for "a user is stored"; the value itself is not
     * checked.
     */
    public boolean hasUser(){
        return this.securePreferences.containsKey("prts:user:OIH@!*#$*!9198efkpfdanDQW2");
    }

    private void saveUser(UserModel userModel){
        Gson gson = new Gson();
        // The old value is removed before put, so the key ends up holding only the new JSON.
        this.securePreferences.removeValue("prts:user:OIH@!*#$*!9198efkpfdanDQW2");
        this.securePreferences.put("prts:user:OIH@!*#$*!9198efkpfdanDQW2", gson.toJson(userModel));
    }


    public void uploadUser(UserModel userModel){
        // passUserInfos changes savedUser before the request leaves, so memory already reflects
        // the edit even if the server refuses it. It reaches preferences only in the
        // OP_UPLOAD_USER success branch.
        Hashtable<String, Object> user = passUserInfos(userModel);

        AsyncOperation o = new AsyncOperation(this.context, 37, OP_UPLOAD_USER, this);
        o.execute(user);
    }

    private void changePassword(String pass){
        Hashtable hash = new Hashtable();
        hash.put("senha", pass);

        // Uses the same request id as uploadUser but its own op value, so the reply is handled as
        // a password change.
        AsyncOperation o = new AsyncOperation(this.context, 37, OP_CHANGE_PASSWORD, this);
        o.execute(hash);
    }

    private void uploadPhoto(int screen, Uri sourceFile, boolean isCamera){

        Hashtable hash = new Hashtable();
        // The table always carries the original Uri; camera photos are fixed up in place at that
        // path before the upload.
        hash.put("sourceFile", sourceFile);

        if(isCamera) {
            String sourceFileString = String.valueOf(hash.get("sourceFile"));
            if (sourceFileString.startsWith("file:")) {
                sourceFileString = sourceFileString.replace("file:", "");
            }
            File photo = new File(sourceFileString);
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(photo.getAbsolutePath());
            } catch (IOException e) {
                Log.e("UserRepository", e.getMessage());
                e.printStackTrace();
            }

            // If the EXIF data could not be read, ORIENTATION_UNDEFINED is passed on to
            // rotateBitmap.
            int orientation = ei == null ? ExifInterface.ORIENTATION_UNDEFINED : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // decodeFile returns null for an unreadable image; the null checks below depend on
            // that.
            Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
            Bitmap rotatedBitmap = UTILS.rotateBitmap(bitmap, orientation);
            OutputStream out = null;
            try {
                // A photo that could not be read is not written over: it is uploaded as it is.
                if (rotatedBitmap != null) {
                    // Opening a FileOutputStream empties the file at once, so it happens only
                    // after a bitmap to write exists.
                    out = new FileOutputStream(photo);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (screen == 1 && rotatedBitmap != null) {
                // Only screen value 1 adds the UTILS.flip step; any other value saves just the
                // rotated image.
                rotatedBitmap = UTILS.flip(rotatedBitmap, 1);
            }

            // Saved as JPEG at quality 100, overwriting the source file in place; a file
            // that cannot be opened for writing is uploaded as it is.
            if (out != null) {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                try {
                    out.flush();
                    // An IOException while finishing the write is only logged, and the upload
                    // still goes ahead.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        AsyncOperation o = new AsyncOperation(this.context, 33, OP_UPLOAD_FOTO, this);
        // Sent in every case; photos not from the camera are uploaded as they are.
        o.execute(hash);
    }

    private void getSocio(String cpf) {
        Hashtable hash = new Hashtable();
        hash.put("cpf", cpf);
        // Two requests start here: a profile upload carrying the cpf, then the membership lookup.
        // Both answer the same asyncResponse, so the caller may get the upload's onResponseSucces
        // and message too. savedUser must be non-null.
        savedUser.setCpf(cpf);
        uploadUser(savedUser);
        AsyncOperation o = new AsyncOperation(this.context, 144, OP_GET_SOCIO, this);
        o.execute(hash);
    }

    private void setSocio(SocioData socioData){
        String sStatus = socioData.getStatus();
        // The status string is read before UTILS.checkSocioIsActive runs, and getIsActive is read
        // after it.
        UTILS.checkSocioIsActive(socioData);
        UserModel usr = savedUser;
        // The member is treated as active only when the check confirms it
        usr.setSocioTorcedor(socioData.getIsActive() == 1 ? 1 : 0);
        usr.setSocioStatus(sStatus);
        // For example, with getIsActive() 0, socioTorcedor becomes 0 and only the profile upload
        // is sent.
        uploadUser(usr);
        if (socioData.getIsActive() == 1) {
            Hashtable ht = UTILS.SocioToHash(socioData);
            AsyncOperation o = new AsyncOperation(this.context, 145, OP_SET_SOCIO, this);
            // The OP_SET_SOCIO reply has no case in onSucces or onError, so it reaches no
            // callback.
            o.execute(ht);
        }
    }

    /*---------- SECURE PREFERENCES ----------*/
    private void getSavedUser(){
        // When nothing is stored, savedUser keeps whatever value it already had in memory.
        if(this.securePreferences.containsKey("prts:user:OIH@!*#$*!9198efkpfdanDQW2")) {
            savedUser = new Gson().fromJson(this.securePreferences.getString("prts:user:OIH@!*#$*!9198efkpfdanDQW2", ""), UserModel.class);
        }
    }

    @Override
    public void onSucces(int op, int code, JSONObject response) {
        super.onSucces(op, code, response);
        switch (op) {
            case OP_UPLOAD_USER:
                // Merges and saves the changes passUserInfos made, then sends the model first and
                // the confirmation message second.
                asyncResponse.onResponseSucces(changeUserModelValues(savedUser));
                asyncResponse.onResponseMessage("Usuário atualizado com sucesso!");
                break;
            case OP_CHANGE_PASSWORD:
                asyncResponse.onResponseMessage("Senha atualizada");
                break;
            case OP_GET_USER:
            case OP_POST_LOGIN:
                // Login and fetch share this branch: the "Object" string is parsed, merged and
                // saved. A reply without "Object" notifies no one.
                if (response.has("Object")) {
                    try {
                        String aux = response.getString("Object");
                        Gson gson = new Gson();
                        UserModel userModel = gson.fromJson(aux, UserModel.class);
                        if (userModel != null) {
                            asyncResponse.onResponseSucces(changeUserModelValues(userModel));
                        }
                        // The session id is stored only when it is positive; a missing or zero sId
                        // leaves the earlier one in place.
                        if(response.has("sId")&&response.getInt("sId")>0){
                            UserInformation.setSessionId((Integer)response.get("sId"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case OP_UPLOAD_FOTO:
                if (response.has("img")) {
                    try {
                        // The server returns the new image reference under "img"; it is put on
                        // savedUser and then merged and saved.
                        savedUser.setImg(response.getString("img"));
                        asyncResponse.onResponseSucces(changeUserModelValues(savedUser));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case OP_POST_CREATE:
                if (response.has("Object")) {
                    try {
                        String aux = response.getString("Object");
                        Gson gson = new Gson();
                        UserModel userModelCreated = gson.fromJson(aux, UserModel.class);
                        if (userModelCreated != null) {
                            // Only the id is taken from the reply; name and email come from the
                            // model createUser seeded.
                            savedUser.setId(userModelCreated.getId());
                            UserInformation.setUserId(userModelCreated.getId());
                            asyncResponse.onResponseSucces(changeUserModelValues(savedUser));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case OP_FORGOT:
                if (response.has("msg")) {
                    try {
                        asyncResponse.onResponseMessage(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case OP_GET_SOCIO:
                if (response != null) {
                    try {
                        if (response.has("msg")) {
                            asyncResponse.onResponseMessage(response.getString("msg"));
                        }
                        if (response.has("dados")) {
                            Gson gson = new Gson();
                            SocioData socioData = gson.fromJson(response.getString("dados"), SocioData.class);
                            setSocio(socioData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case OP_GET_NEW_ID:
                try {
                    if (response != null && response.has("Object")) {
                        // The callback gets null; the id is passed on only through
                        // UserInformation.
                        UserInformation.setUserId(response.getJSONObject("Object").getInt("idUser"));
                        asyncResponse.onResponseSucces(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // The OP_GET_NEW_ID case reaches here as well, and nothing more happens.
            default:
                break;
        }
    }

    @Override
    public void onError(int op, int code, JSONObject response) {
        // Each case passes a server "msg" to onResponseMessage and otherwise reports a fixed
        // error; OP_CHANGE_PASSWORD and OP_SET_SOCIO have no case and stay silent. response must
        // be non-null, because has is called on it directly.
        super.onError(op, code, response);
        switch (op) {
            case OP_GET_USER:
                if (response.has("msg")) {
                    try {
                        asyncResponse.onResponseMessage(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (savedUser != null) {
                        // With no server message, the in-memory copy is returned as success,
                        // unmerged and without being saved again.
                        asyncResponse.onResponseSucces(savedUser);
                    } else {
                        asyncResponse.onResponseError("Erro ao buscar usuario");
                    }
                }
                break;
            case OP_UPLOAD_USER:
                if (response.has("msg")) {
                    try {
                        asyncResponse.onResponseMessage(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    asyncResponse.onResponseError("OP_UPLOAD_USER");
                }
                break;
            case OP_UPLOAD_FOTO:
                if (response.has("msg")) {
                    try {
                        asyncResponse.onResponseMessage(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    asyncResponse.onResponseError("OP_UPLOAD_FOTO");
                }
                break;
            case OP_POST_LOGIN:
                if (response.has("msg")) {
                    try {
                        asyncResponse.onResponseMessage(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    asyncResponse.onResponseError("OP_POST_LOGIN");
                }
                break;
            case OP_POST_CREATE:
                if (response.has("msg")) {
                    try {
                        asyncResponse.onResponseMessage(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    asyncResponse.onResponseError("Ocorreu um erro em nossos servidores, por favor tente novamente mais tarde");
                }
                break;
            case OP_FORGOT:
                if (response.has("msg")) {
                    try {
                        asyncResponse.onResponseMessage(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    asyncResponse.onResponseError("OP_FORGOT");
                }
                break;
            case OP_GET_SOCIO:
                if (response.has("msg")) {
                    try {
                        asyncResponse.onResponseMessage(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    asyncResponse.onResponseError("Erro ao verificar Sócio Torcedor");
                }
                break;
            case OP_GET_NEW_ID:
                if (response.has("msg")) {
                    try {
                        asyncResponse.onResponseMessage(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    asyncResponse.onResponseError("Erro ao receber novo usuário");
                }
                break;
            default:
                break;
        }
    }

    /**
     * onResponseSucces may receive null, as it does from getNewIdUser and getNotNewIdUser.
     */
    public interface AsyncResponse {
        void onResponseSucces(UserModel userModel);
        void onResponseError(String error);
        void onResponseMessage(String message);
    }
}
