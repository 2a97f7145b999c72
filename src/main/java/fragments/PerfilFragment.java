/*
 * Shows the user's profile (photo, name, coin count and fan level) with a paged grid of badges,
 * and lets the user replace the profile photo from the camera or the gallery. bind attaches
 * observers to activity-scoped UserViewModel and BadgeViewModel: user data goes to uploadUser, and
 * badge lists go to initBadges, which builds the grid adapter once and appends later pages.
 * ImagePresenter is given this fragment as its ImageContract.View, and the contract methods here
 * launch the camera or the gallery with request codes 101 and 102, whose results uploadPhoto
 * handles. The fields photoURI and type carry state between those steps, and each tap is recorded
 * as a tracking event through AsyncOperation.
 */
package fragments;

import adapter.BadgesAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.alvevan.spfcapp.CameraActivity;
import com.alvevan.spfcapp.ConfigurationActivity;
import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import data.BadgeData;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import models.user.UserModel;

import picker.ImageContract;
import picker.ImagePresenter;

import repository.badges.BadgeRepository;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

import galvinex.badges.BadgeViewModel;
import galvinex.user.UserViewModel;

public class PerfilFragment extends MainFragment implements ImageContract.View {

    /**
     * Holds the views of the inflated layout. It is set in onCreateView, so initActions,
     * uploadUser and initBadges all need onCreateView to have run first.
     */
    private ViewHolder mHolder;
    /**
     * Set by startCamera before the camera opens and overwritten by a resolved gallery path.
     * uploadPhoto sends whatever this holds, so the camera result path depends on it being set
     * before launch.
     */
    private Uri photoURI;
    private UserViewModel userViewModel;
    private ImagePresenter mPresenter;

    /**
     * Badge page last requested. It is reset to 1 whenever a new adapter is built and raised by
     * one each time the grid reaches its end.
     */
    private int page = 1;
    /**
     * Last photo source chosen, either "foto" or "galeria". showPermissionDialog reads it to
     * resume that action once the permissions are granted.
     */
    private String type = "";

    private BadgeViewModel badgeViewModel;
    private BadgesAdapter adapter;
    /**
     * Becomes true when the badge LiveData emits null, which stops OnEndOfList from asking for
     * more pages. It is cleared again when the adapter is rebuilt.
     */
    private boolean lastData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_perfil, container, false);

        mHolder = new ViewHolder(view);
        // The holder must exist before initActions runs, because initActions attaches click
        // listeners to the holder's views.
        mPresenter = new ImagePresenter(this);
        initActions();
        Log.d("FragmentController","onCreateView");
        return view;
    }

    @Override
    public void bind() {
        // The observers use the fragment as their lifecycle owner, while both ViewModels are
        // scoped to the activity, so their data outlives this fragment; unbind removes these
        // observers.
        super.bind();

        //usuario.
        userViewModel = new ViewModelProvider(requireActivity()).get(UserViewModel.class);
        userViewModel.getUserData().observe(this,userModel -> uploadUser(userModel));
        // Asked for after the observer is attached, so the result reaches uploadUser through the
        // LiveData.
        userViewModel.getUser(true);

        //badge.
        BadgeRepository mBadgeRepo = new BadgeRepository(activity);
        // The repository is set on each bind, so a reused activity-scoped ViewModel gets a
        // repository built from the current activity.
        badgeViewModel = new ViewModelProvider(requireActivity()).get(BadgeViewModel.class);
        badgeViewModel.setmRepository(mBadgeRepo);
        badgeViewModel.getBadges().observe(this, new Observer<List<BadgeData>>() {
            @Override
            public void onChanged(List<BadgeData> badgeData) {
                // A null list is read as the end of the pages: lastData is set and the grid is
                // left unchanged.
                if(badgeData!=null){
                    Log.d("Async", "Has Badges: " + badgeData.size());
                    initBadges(badgeData);
                }else {
                    lastData = true;
                }
            }
        });
    }

    @Override
    public void unbind() {
        // Both ViewModel fields are set only in bind, so bind must run first. Each bind adds a new
        // observer, so removing them here keeps repeated bind calls from delivering duplicate
        // callbacks.
        super.unbind();

        //usuario.
        userViewModel.getUserData().removeObservers(this);
        badgeViewModel.getBadges().removeObservers(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed camera and gallery returns are dropped here and never reach
        // uploadPhoto.
        if (resultCode == Activity.RESULT_OK) {
            uploadPhoto(requestCode,resultCode,data);
        }
    }

    //ACTIONS
    void initActions(){
        mHolder.trocarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity,40,999, MainActivity.emptyAsync,TRACKING.TRACKING_PERFIL_ALTERAR_FOTO).execute();
                selectImage();
            }
        });

        mHolder.config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity,40,999, MainActivity.emptyAsync,TRACKING.TRACKING_PERFIL_ABRIR_CONFIGURACAO).execute();
                Intent intent = new Intent(activity,ConfigurationActivity.class);
                startActivity(intent);
            }
        });
    }

    void selectImage(){
        // Choices are matched by their text in onClick, so these two labels and the string checks
        // below must stay the same.
        final CharSequence[] items = { "Tirar Foto", "Pegar da Galeria",
                getString(R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Tirar Foto")) {
                    mPresenter.cameraClick();
                    type = "foto";
                    new AsyncOperation(activity,40,999, MainActivity.emptyAsync,TRACKING.TRACKING_PERFIL_ALTERAR_FOTO_CAMERA).execute();
                } else if (items[item].equals("Pegar da Galeria")) {
                    mPresenter.ChooseGalleryClick();
                    type = "galeria";
                    new AsyncOperation(activity,40,999, MainActivity.emptyAsync,TRACKING.TRACKING_PERFIL_ALTERAR_FOTO_BIBLIOTECA).execute();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                    new AsyncOperation(activity,40,999, MainActivity.emptyAsync,TRACKING.TRACKING_PERFIL_ALTERAR_FOTO_CANCELAR).execute();
                }
            }
        });
        builder.show();
    }

    /**
     * Works out which image to upload from an activity result. Code 101 is the camera: it uses
     * photoURI, falling back to the intent's data when photoURI is null. Code 102 is the gallery:
     * the content URI is turned into a file path by UTILS.getRealPathFromURI, then by
     * UTILS.getPath if that throws. Any other code leaves hasImage false, so nothing is uploaded.
     */
    void uploadPhoto(int requestCode, int resultCode, Intent data){
        boolean hasImage = false;
        boolean fromCamera = false;

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                //camera
                fromCamera = true;
                hasImage = true;
                if (photoURI == null) {
                    photoURI = data.getData();
                }
            } else if (requestCode == 102) {
                //galery
                Uri selectedImageURI = Objects.requireNonNull(data).getData();
                if (selectedImageURI != null) {
                    try {
                        photoURI = Uri.parse(UTILS.getRealPathFromURI(activity,selectedImageURI));
                    }catch (Exception e){
                        // Second way to resolve the path, tried only when the first attempt
                        // throws.
                        try {
                            photoURI = Uri.parse(UTILS.getPath(activity,selectedImageURI));
                        }catch (Exception e2){
                            //FALHA E CARREGAR
                            Log.d("FragmentController",""+e2.getMessage());
                            Toast.makeText(activity,"Erro ao carregar foto, tente outra!", Toast.LENGTH_LONG).show();
                            // No picture to upload: the last one's photoURI must not go again.
                            return;
                        }
                    }
                    // Reached only once one of the two lookups has produced a path.
                    hasImage = true;
                } else {
                    hasImage = false;
                    Toast.makeText(activity,"Erro ao carregar foto, tente outra!", Toast.LENGTH_LONG).show();
                }
            }
        }

        int cam = 0;

        // cam stays 0 when the result has no extras; getInt also returns 0 when the "cam" key is
        // absent.
        if(data.getExtras()!=null){
            try{
                cam = data.getExtras().getInt("cam");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(userViewModel ==null){Log.d("FragmentController","userViewModel");}

        // The photo URI, cam value and source flag are handed to the ViewModel only when a source
        // actually resolved an image.
        if(hasImage){
            //carrega imagem
            try {
                userViewModel.uploadPhoto(photoURI,cam,fromCamera);
            } catch (Exception e) {
                Log.d("FragmentController",""+e.getMessage());
                Toast.makeText(activity,"Erro ao carregar foto, tente outra!", Toast.LENGTH_LONG).show();
            }
        }
    }

    void uploadUser(UserModel mUser){
        //IMAGEM
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_placeholderuser)
                .error(R.drawable.ic_placeholderuser);

        // The Glide options crop the image to a circle and show the placeholder both while loading
        // and when loading fails.
        UTILS.getImageAt(activity,mUser.getImg(),mHolder.userImage,options);

        mHolder.userName.setText(mUser.getNome());
        mHolder.userPontos.setText(String.valueOf(mUser.getMoedas()));

        // The coin count is parsed back from the text just set. A value of 0 or 1 selects the
        // singular string, so 1 gives "moeda" and 2 gives "moedas".
        if(Integer.parseInt(mHolder.userPontos.getText().toString()) <=1){
            mHolder.userMoedasDesc.setText(activity.getResources().getString(R.string.moeda));
        }else {
            mHolder.userMoedasDesc.setText(activity.getResources().getString(R.string.moedas));
        }

        // Sets the fan level text: "Sócio Torcedor" for members, plain "Torcedor" otherwise.
        if(mUser.isSocioTorcedor()){
            mHolder.userNivel.setText("Sócio Torcedor");
        }else {
            mHolder.userNivel.setText("Torcedor");
        }
    }

    /**
     * The first list, or any list arriving after the RecyclerView lost its adapter, builds a new
     * adapter, resets paging and sets a four-column grid. Later lists are appended. For example,
     * reaching the end of page 1 raises page to 2 and calls getBadges(2), and the next emission of
     * the observed list is added through addBadges.
     */
    void initBadges(List<BadgeData> dData){
        // Checking the RecyclerView as well as the field means a view recreated by onCreateView,
        // whose fresh RecyclerView has no adapter, gets a new adapter instead of having data
        // appended to one it does not show.
        if(adapter!=null && mHolder.medalsView.getAdapter()!=null){
            if(dData!=null){
                adapter.addBadges(dData);
            }
        }else {
            lastData = false;
            page = 1;
            adapter = new BadgesAdapter(activity, dData, new BadgesAdapter.Listener() {
                @Override
                public void OnClick(BadgeData bData) {
                    //ABRE
                    new AsyncOperation(activity,40,999, MainActivity.emptyAsync,TRACKING.TRACKING_PERFIL_ALTERAR_BADGE_SELECIONAR,bData.getId()).execute();
                    showBadge(bData);
                }

                @Override
                public void OnEndOfList() {
                    // Once a null emission has marked the last page, reaching the end of the list
                    // no longer sends requests.
                    if(!lastData){
                        //pagina++
                        page++;
                        badgeViewModel.getBadges(page);
                    }
                }
            });

            mHolder.medalsView.setAdapter(adapter);
            mHolder.medalsView.setLayoutManager(new GridLayoutManager(activity, 4));
        }
    }

    void showBadge(BadgeData bData){
        // Builds a one-off dialog showing the badge image, name and optional description.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = getLayoutInflater().inflate(R.layout.dialog_badge, null);
        ImageView bImage = view.findViewById(R.id.img_badges);
        TextView bTittle = view.findViewById(R.id.txt_tittle);
        TextView bDesc = view.findViewById(R.id.txt_description);

        UTILS.getImageAt(activity,bData.getImg(),bImage);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 strips all colour from the image.
        matrix.setSaturation(0);

        // badges not owned are shown in grayscale
        if(bData.getOwned()!=1){
            bImage.setColorFilter(new ColorMatrixColorFilter(matrix));
        }

        bTittle.setText(bData.getNome());
        // With a null description the layout's default text stays in place.
        if(bData.getDesc()!=null){
            bDesc.setText(bData.getDesc());
        }

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // UTILS
    @Override
    public void startCamera(File photoFile) {
        // Launches CameraActivity with the target file URI as its data and request code 101.
        // photoURI is stored before the launch so that uploadPhoto can use it. Nothing happens
        // when no activity resolves the intent or when photoFile is null.
        Intent takePictureIntent = new Intent(activity, CameraActivity.class);

        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            if (photoFile != null) {
                photoURI = Uri.fromFile(photoFile);
                takePictureIntent
                        .setData(photoURI);

                activity
                        .startActivityForResult(
                                takePictureIntent, 101);
            }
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
        // Returns false at the first permission in the shared FaleConoscoFragment list that is
        // denied. It returns true when all of them are granted, or when the list is empty.
        for (String p : FaleConoscoFragment.permissions) {
            if (ActivityCompat.checkSelfPermission(activity,p) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void showPermissionDialog() {
        // Asks for the same permission list. When all are granted it repeats the action stored in
        // type; a permanent denial shows the settings dialog instead; a request error shows the
        // error toast.
        Dexter.withActivity(activity).withPermissions(FaleConoscoFragment.permissions).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted or not
                if (report.areAllPermissionsGranted()) {
                    if(type=="foto"){
                        mPresenter.cameraClick();
                    }else if(type=="galeria"){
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
                // Continues the request straight away, without showing any rationale to the user.
                token.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                showErrorDialog();
            }
        }).onSameThread().check();
    }

    @Override
    public void displayImagePreview(String photoPath) {

    }

    @Override
    public void displayImagePreview(Uri mPhotoUri) {

    }

    @Override
    public File getFilePath() {
        // App-specific external pictures directory, used both for new photo files and for the
        // free-space check.
        return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public void showSettingsDialog() {
        // Shown after a permanent denial, since the system will not ask again and the user can
        // only grant the permission from the app's settings screen.
        AlertDialog.Builder builder =
                new AlertDialog
                    .Builder(activity);
        builder.setTitle("Precisa de permissão");
        builder.setMessage("Dê permissão");
        builder.setPositiveButton(
                "Escolha", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which)
                    {
                        openSettings();
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which)
                    {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    @Override
    public void openSettings() {
        // Opens the system details screen for this app, addressed by a "package" URI built from
        // the package name.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",
                activity.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    @Override
    public void showNoSpaceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Erro");
        builder.setMessage("Sem espaço");
        builder.setPositiveButton(
                getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which)
                    {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    //FILE
    @Override
    public int availableDisk() {
        // Converts free bytes to whole megabytes. The long division truncates before rounding, so
        // 5,767,168 bytes becomes 5 and not 6.
        int saveImageMB = 0;
        long availableSpace = getFilePath().getFreeSpace();
        saveImageMB = Math.round(availableSpace / (1024*1024));
        return saveImageMB;
    }

    @Override
    public File newFile() {
        // The file name is the current time in epoch milliseconds plus ".jpeg", so two files made
        // in different milliseconds get different names.
        String fName = Calendar.getInstance().getTime().getTime()+".jpeg";
        File storageDir = getFilePath();
        File file;

        try {
            file = new File(storageDir.getAbsolutePath(), fName);
            //check if file can be created
            file.createNewFile();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void showErrorDialog() {
        // Uses the application context, so the toast does not depend on the activity's own window.
        Toast.makeText(activity.getApplicationContext(), "Erro", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Reads the DATA column for the URI from the content resolver and returns the value in the
     * first row. The finally block closes the cursor whether the lookup returns or throws.
     */
    @Override
    public String getRealPathFromUri(Uri contentUri)
    {
        Cursor cursor = null;
        try
        {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = activity.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }


    //HOLDER

    class ViewHolder {
        ImageView userImage;
        TextView userName;
        TextView userPontos;
        TextView userMoedasDesc;
        TextView userNivel;
        ProgressBar progressBar;
        TextView trocarFoto;
        ImageView config;
        RecyclerView medalsView;

        /**
         * Looks up each view of the fragment_perfil layout once, so the other methods reuse these
         * references instead of searching the view again.
         */
        public ViewHolder(View view) {
            this.userImage = view.findViewById(R.id.img_perfil);
            this.userName = view.findViewById(R.id.txt_perfil_nome);
            this.userPontos = view.findViewById(R.id.txt_club_points);
            this.userMoedasDesc = view.findViewById(R.id.txt_moedas_des);
            this.userNivel = view.findViewById(R.id.txt_perfil_nivel);

            this.progressBar = view.findViewById(R.id.progress_perfil_exp);
            this.trocarFoto = view.findViewById(R.id.view_trocar_foto);

            this.config = view.findViewById(R.id.btn_option);

            this.medalsView = view.findViewById(R.id.recycler_perfil_medals);
        }
    }

}
