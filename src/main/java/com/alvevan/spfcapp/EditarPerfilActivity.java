/*
 * Lets the signed-in user edit their profile fields and change their photo. onCreate inflates the
 * layout, binds the views through ViewHolder and wires the input masks and listeners;
 * bindViewModel subscribes to the user data, which fills the fields as hints and stores the
 * current user in newUser. Pressing the finish button first fetches socio data, and only when that
 * view model reports message id 1 does checkInfos validate the form and changeUser send a
 * UserModel that holds just the changed fields. A photo change runs from selectImage through
 * ImagePresenter to startCamera (request 101) or chooseGallery (request 102); the result returns
 * through onActivityResult to uploadPhoto, which passes photoURI to the user view model. The
 * fields type, txtGenero, photoURI and newUser carry state between these callbacks.
 */
package com.alvevan.spfcapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.request.RequestOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import models.MessageModel;
import models.user.UserModel;

import picker.ImageContract;
import picker.ImagePresenter;

import repository.socio.SocioRepository;
import repository.user.UserRepository;

import utils.AsyncOperation;
import utils.MaskEditUtil;
import utils.TRACKING;
import utils.UTILS;

import galvinex.socio.SocioViewModel;
import galvinex.user.UserViewModel;

public class EditarPerfilActivity extends MainActivity implements ImageContract.View {
    private ViewHolder mHolder;
    private UserViewModel userViewModel;
    private SocioViewModel socioViewModel;
    private ImagePresenter mPresenter;
    /**
     * For camera shots, startCamera sets this to the target file's Uri before launching; for
     * gallery picks, uploadPhoto replaces it with the resolved path. It is the Uri handed to
     * userViewModel.uploadPhoto.
     */
    private Uri photoURI;
    /**
     * Set to "foto" or "galeria" in selectImage and read in showPermissionDialog to repeat the
     * chosen presenter action once permissions are granted.
     */
    String type ="";
    /**
     * Empty means no gender was picked. The spinner listener stores the item label, and
     * passUserInfos overwrites it with the letter F, M or O.
     */
    String txtGenero = "";
    /**
     * The last user received from the view model. passUserInfos compares every edited field
     * against it, so an emission must arrive before the form is sent.
     */
    UserModel newUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_perfil);
        // ViewHolder calls findViewById in its field initializers, so it must be built after
        // setContentView or every view would be null.
        mHolder = new ViewHolder();
        mPresenter = new ImagePresenter(this);
        // initAction attaches listeners to mHolder's views, so it runs after the holder exists.
        initAction();
    }

    @Override
    public void bindViewModel() {
        // se inscreve nos observadores da viewmodel
        UserRepository repository = new UserRepository(activity, prefs);
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.setmRepository(repository);
        // Each emission refills the image, spinner and hints from the new model and replaces
        // newUser.
        userViewModel.getUserData().observe(this, new Observer<UserModel>() {
            @Override
            public void onChanged(UserModel userModel) {
                uploadUser(userModel);
                txtGenero = "";
            }
        });
        userViewModel.getMessage().observe(this, new Observer<MessageModel>() {
            @Override
            public void onChanged(MessageModel msg) {
                // Every message is shown except the one with id 12.
                if(msg.getId() != 12){
                    showMessage(msg.getMsg());
                }
            }
        });
        userViewModel.getUser(false);
        userViewModel.getUser();
        SocioRepository socioRepository = new SocioRepository(activity, prefs);
        socioViewModel = new ViewModelProvider(this).get(SocioViewModel.class);
        socioViewModel.setmRepository(socioRepository);
        socioViewModel.getMessage().observe(this, new Observer<MessageModel>() {
            @Override
            public void onChanged(MessageModel msg) {

                // Only id 1 from the socio view model continues the save; any other id is ignored.
                // This is how the finish button's socio lookup leads to the actual update.
                if(msg.getId() == 1){
                    if(checkInfos())
                        changeUser();
                }
            }
        });
    }
    @Override
    public void unBindViewModel() {
        super.unBindViewModel();
        // desinscrevo dos observadores da viewmodel
        userViewModel.getUserData().removeObservers(this);
        userViewModel.getMessage().removeObservers(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uploadPhoto(requestCode, resultCode, data);
    }
    // region metodos utilizados
    void initAction(){
        // The masks format text as it is typed. Before sending, passUserInfos unmasks cpf and
        // telefone and passes nascimento through UTILS.formatBirthDate.
        mHolder.nascimento.addTextChangedListener(MaskEditUtil.mask(mHolder.nascimento, "##/##/####"));
        mHolder.telefone.addTextChangedListener(MaskEditUtil.mask(mHolder.telefone, "(##)#####-#####"));
        mHolder.cpf.addTextChangedListener(MaskEditUtil.mask(mHolder.cpf, "###.###.###-##"));

        mHolder.changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a tracking event before the source dialog opens.
                new AsyncOperation(activity, 40,999, emptyAsync, TRACKING.TRACKING_EDITAR_PERFIL_ALTERAR_FOTO).execute();
                selectImage();
            }
        });

        mHolder.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recupera dados do socio
                socioViewModel.getSocioAPI();
            }
        });
        mHolder.genero.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means no gender. Positions 1 to 3 match F, M and O in uploadUser and
                // passUserInfos.
                if( position != 0)
                    txtGenero = parent.getItemAtPosition(position).toString();
                else
                    txtGenero = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * passUserInfos includes only non-empty fields that differ from newUser, so unchanged fields
     * are not overwritten.
     */
    void changeUser(){
        // prepara um usuario para alterar no servidor
        userViewModel.uploadUser(passUserInfos());
    }
    /**
     * Despite its name, this fills the screen from the model and uploads nothing. The values go
     * into hints, not text, so an empty EditText means "unchanged"; checkInfos and passUserInfos
     * both rely on that.
     */
    void uploadUser(UserModel model){
        newUser = model;
        // seta campos do usuario nas caixas de hint
        UTILS.getImageAt(activity, model.getImg(), mHolder.userImage, new RequestOptions().circleCrop().placeholder(R.drawable.ic_placeholderuser).error(R.drawable.ic_placeholderuser));
        // Only the first letter is checked: "F…" selects 1, "M…" selects 2, "O…" selects 3, and
        // anything else selects 0. A null sexo leaves the spinner as it is.
        if(model.getSexo() != null){
            String sexo = model.getSexo();
            if(sexo.startsWith("F")){
                mHolder.genero.setSelection(1);
            }
            else if(sexo.startsWith("M")){
                mHolder.genero.setSelection(2);
            }
            else if(sexo.startsWith("O")){
                mHolder.genero.setSelection(3);
            }else{
                mHolder.genero.setSelection(0);
            }
        }
        if(model.getNome() != null){
            if(!model.getNome().isEmpty()){
                // The name also appears in the header TextView above the form.
                mHolder.nome.setHint(model.getNome());
                mHolder.nomeTOP.setText(model.getNome());
            }
        }
        if(model.getEmail() != null){
            if(!model.getEmail().isEmpty()){
                mHolder.email.setHint(model.getEmail());
            }
        }
        if(model.getDn() != null){
            if(!model.getDn().isEmpty()){
                // Dashes from formatDate are swapped for slashes so the hint matches the
                // ##/##/#### mask.
                String nascimento = UTILS.formatDate(model.getDn()).replace("-", "/");
                mHolder.nascimento.setHint(nascimento);
            }
        }
        if(model.getCelular() != null){
            if(!model.getCelular().isEmpty()){
                String celular = MaskEditUtil.mask(model.getCelular(), "(##)#####-#####");
                mHolder.telefone.setHint(celular);
            }
        }
        if(model.getCpf() != null){
            if(!model.getCpf().isEmpty()){
                // Only the first three characters stay visible. If unmask yields 12345678909, the
                // hint becomes 123.***.***-**. substring(0,3) needs at least three characters
                // after unmasking.
                String cpf = MaskEditUtil.unmask(model.getCpf());
                cpf = cpf.substring(0,3);
                cpf += ".***.***-**";
                mHolder.cpf.setHint(cpf);
            }
        }
    }
    /**
     * Runs for every activity result. Only RESULT_OK with request 101 (camera) or 102 (gallery)
     * can start an upload; any other combination sends nothing.
     */
    void uploadPhoto(int requestCode, int resultCode, Intent data){
        int cam = 0;
        try{
            // The exception is swallowed so that a null intent or missing extras simply leave cam
            // at 0.
            cam = data.getExtras().getInt("cam");
        }catch (Exception e){

        }
        boolean enableUpload = false;
        // true apenas quando a foto veio da camera
        boolean fromCamera = false;
        // 101 is the camera request from startCamera and 102 the gallery request from
        // chooseGallery.
        if(resultCode == RESULT_OK){
            if(requestCode == 101){
                // The file Uri stored by startCamera takes priority; the returned intent's data is
                // used only when no file Uri was stored.
                if(photoURI == null)
                    photoURI = data.getData();
                enableUpload = true;
                fromCamera = true;
            }else if(requestCode == 102){
                Uri dataUri = Objects.requireNonNull(data).getData();
                if(dataUri != null){
                    try {
                        // The content Uri is turned into a file path. If that throws,
                        // UTILS.getPath is tried next, and only when both fail is the user asked
                        // for another photo.
                        photoURI = Uri.parse(UTILS.getRealPathFromURI(activity, dataUri));
                        enableUpload = true;
                    }catch (Exception e){
                        try {
                            // Obtem o caminho absoluto
                            photoURI = Uri.parse(UTILS.getPath(activity,dataUri));
                            enableUpload = true;
                        } catch (Exception innerException){
                            enableUpload = false;
                            Log.d("FragmentController", "" + innerException.getMessage());
                            Toast.makeText(activity, "Erro ao carregar foto, tente outra!", Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    enableUpload = false;
                    Toast.makeText(activity, "Erro ao carregar foto, tente outra!", Toast.LENGTH_LONG).show();
                }
            }
        }
        if(enableUpload) {
            // envia dados para o servidor
            userViewModel.uploadPhoto(photoURI, cam, fromCamera);
        }
    }
    /**
     * Returns true as soon as any field has text or a gender was picked. An invalid email sets an
     * error on its field and returns false, so it is never sent. Returns false with a toast when
     * nothing was edited.
     */
    boolean checkInfos(){
        // Email is checked before the other fields, so an invalid address blocks the whole update
        // even when name or CPF were also filled in.
        if(!mHolder.email.getText().toString().isEmpty()){
            if(UTILS.isValidEmail(mHolder.email.getText().toString()))
                return true;
            else {
                mHolder.email.setError("Coloque um email valido");
                return false;
            }
        }
        if(!mHolder.cpf.getText().toString().isEmpty()){
            return true;
        }
        if(!mHolder.nome.getText().toString().isEmpty()){
            return true;
        }
        if(!mHolder.telefone.getText().toString().isEmpty()){
            return  true;
        }
        if(!mHolder.nascimento.getText().toString().isEmpty()){
            return true;
        }
        // The gender counts as an edit only when the spinner listener stored a label for positions
        // 1 to 3.
        if(!txtGenero.equals("")){
            return true;
        }
        Toast.makeText(this,"Edite algum item antes", Toast.LENGTH_LONG).show();
        return false;
    }
    /**
     * Starts from an empty UserModel and sets only the fields that are non-empty and differ from
     * newUser. Each comparison uses the text exactly as typed, while the stored values are the
     * unmasked or reformatted ones.
     */
    UserModel passUserInfos(){
        UserModel model =  new UserModel();
        if(!mHolder.email.getText().toString().isEmpty()){
            if(!mHolder.email.getText().toString().equals(newUser.getEmail()))
                model.setEmail(mHolder.email.getText().toString());
        }
        if(!mHolder.nome.getText().toString().isEmpty()){
            if(!mHolder.nome.getText().toString().equals(newUser.getNome()))
                model.setNome(mHolder.nome.getText().toString());
        }
        if(!mHolder.cpf.getText().toString().isEmpty()){
            if(!mHolder.cpf.getText().toString().equals(newUser.getCpf()))
                model.setCpf(MaskEditUtil.unmask(mHolder.cpf.getText().toString()));
        }
        if(!mHolder.telefone.getText().toString().isEmpty()){
            if(!mHolder.telefone.getText().toString().equals(newUser.getCelular()))
                model.setCelular(MaskEditUtil.unmask(mHolder.telefone.getText().toString()));
        }
        if(!mHolder.nascimento.getText().toString().isEmpty()){
            if(!mHolder.nascimento.getText().toString().equals(newUser.getDn()))
                model.setDn(UTILS.formatBirthDate(mHolder.nascimento.getText().toString()));
        }
        // Maps the spinner position back to a letter and sends it only when the stored sexo is
        // null or does not start with it. For example, a stored "Feminino" with position 1 gives
        // "F", which matches, so sexo stays unset.
        if(mHolder.genero.getSelectedItemPosition() != 0){
            int select = mHolder.genero.getSelectedItemPosition();
            txtGenero = "";
            if(select == 1){
                txtGenero = "F";
            }
            else if(select == 2){
                txtGenero = "M";
            }
            else if(select == 3){
                txtGenero = "O";
            }
            if(newUser.getSexo() == null || !newUser.getSexo().startsWith(txtGenero)){
                model.setSexo(txtGenero);
            }
        }
        else txtGenero = "";
        return model;
    }

    /**
     * Choices are matched by their label text. type records the choice so showPermissionDialog can
     * rerun the same presenter action after permissions are granted.
     */
    private void selectImage() {
        final CharSequence[] items = {"Tirar Foto", "Pegar da Galeria",
                        getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarPerfilActivity.this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Tirar Foto")) {
                    mPresenter.cameraClick();
                    type = "foto";
                    new AsyncOperation(activity, 40,999, emptyAsync, TRACKING.TRACKING_EDITAR_PERFIL_ALTERAR_FOTO_CAMERA).execute();
                } else if (items[item].equals("Pegar da Galeria")) {
                    mPresenter.ChooseGalleryClick();
                    type = "galeria";
                    new AsyncOperation(activity, 40,999, emptyAsync, TRACKING.TRACKING_EDITAR_PERFIL_ALTERAR_FOTO_BIBLIOTECA).execute();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                    new AsyncOperation(activity, 40,999, emptyAsync, TRACKING.TRACKING_EDITAR_PERFIL_ALTERAR_FOTO_CANCELAR).execute();
                }
            }
        });
        builder.show();
    }
    // endregion
// region metodos extends da activity
    @Override
    public void displayImagePreview(Uri imageUrl) {

    }

    @Override
    public void displayImagePreview(String imagePath) {

    }

    /**
     * Launches the app's own CameraActivity with the target file as its data and keeps that Uri in
     * photoURI for the 101 result. Nothing launches when no activity resolves the intent or
     * newFile returned null.
     */
    @Override
    public void startCamera(File file) {
        Intent intent = new Intent(this, CameraActivity.class);
        if (intent.resolveActivity(getPackageManager()) != null && file != null) {
            photoURI  = Uri.fromFile(file);
            intent.setData(photoURI);
            startActivityForResult(intent, 101);
        }

    }

    @Override
    public void chooseGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 102);
    }

    @Override
    public boolean checkPermission() {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void showPermissionDialog() {
        // Requests every permission in one Dexter call. With onSameThread, the listener runs on
        // the calling thread. Once all are granted, the action saved in type is repeated; any
        // permanent denial opens the settings dialog, and request errors show a short toast.
        Dexter.withActivity(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            if(type == "foto")
                            {
                                mPresenter.cameraClick();
                            }else if(type == "galeria")
                            {
                                mPresenter.ChooseGalleryClick();
                            }
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // No rationale is shown; the request simply continues.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        showErrorDialog();
                    }
                })
                .onSameThread()
                .check();
    }

    @Override
    public File getFilePath() {
        // This is the app-specific external Pictures directory that newFile and availableDisk
        // build on.
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * The positive button sends the user to the app's system settings, where permanently denied
     * permissions can be granted.
     */
    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Precisa de permissão");
        builder.setMessage("Dê permissão");
        builder.setPositiveButton("Escolha", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettings();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    @Override
    public void openSettings() {
        // Opens the system details page for this package, which is identified by its package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    @Override
    public void showNoSpaceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Erro");
        builder.setMessage("Sem espaço");
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    @Override
    public int availableDisk() {
        // Free bytes are divided by 1 MiB using long arithmetic before rounding, so the result is
        // truncated to whole mebibytes. For example, 3,145,727 bytes gives 2.
        return Math.round(getFilePath().getFreeSpace() / (1024L * 1024L));
    }

    @Override
    public File newFile() {
        String pattern = "jpeg";
        String timeStamp = Calendar.getInstance().getTime().getTime()+"." + pattern;
        File storageDir = getFilePath();
        try {
            File newFile = new File(storageDir.getAbsolutePath(), timeStamp);
            newFile.createNewFile();
            return newFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void showErrorDialog() {
        Toast.makeText(getApplicationContext(), "Erro", Toast.LENGTH_SHORT).show();

    }

    @Override
    public String getRealPathFromUri(Uri contentURI) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentURI, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // endregion
    void createOKScren(){
        // Confirms the update; pressing Ok calls onBackPressed to leave the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Atualizado com sucesso");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        builder.show();
    }

    //region ViewHolders utilizados
    class ViewHolder{
        TextView changePhoto = findViewById(R.id.view_trocar_foto);
        ImageView userImage = findViewById(R.id.img_perfil);
        EditText nome = findViewById(R.id.edt_nome);
        TextView nomeTOP = findViewById(R.id.txt_perfil_nome);
        EditText email = findViewById(R.id.edt_email);
        EditText nascimento = findViewById(R.id.edt_nascimento);
        EditText telefone = findViewById(R.id.edt_telefone);
        EditText cpf = findViewById(R.id.edt_cpf);
        Spinner genero = findViewById(R.id.edt_genero);
        Spinner cidade = findViewById(R.id.edt_cidade);
        Button upload = findViewById(R.id.btn_concluir);
    }
    //endregion

}
