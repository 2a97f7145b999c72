/*
 * Loads a saved lineup by id, draws it on a field next to the signed-in user's name and photo, and
 * lets the user share that card as a PNG. getEscalacao sends the request with this activity as the
 * callback. CallHandler packs the result into a Message, and handlerOp then calls
 * OnAsyncOperationSuccess or OnAsyncOperationError. A response with players goes to initEsquema,
 * which fills the field and arms the share button. No players, or a failed request, shows a toast
 * and closes the screen, and the error case first opens EscalarTimeActivity.
 */
package com.alvevan.spfcapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import data.BannerLojaData;
import data.PlayersData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import models.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import repository.user.UserRepository;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

import viewpresenter.CampoPresenter;

import galvinex.user.UserViewModel;

public class ShareCampoActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    private static final int OP_GET_ESCALACAO = 0;
    private ViewHolder mHolder;
    private UserViewModel userViewModel;
    /**
     * Set when a share starts and cleared in onResume, so repeated taps launch only one chooser
     * until the user returns to this screen.
     */
    boolean shareIsActive = false;

    BannerLojaData patrocinador;


    /**
     * Lineup id sent in the request; it stays 1 unless the starting intent carries an "id" extra.
     */
    int id = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_campo);

        mHolder = new ViewHolder();

        Intent it = getIntent();
        if(it.hasExtra("id")) {
            // The -1 default applies only when the extra exists but is not an int, since hasExtra
            // was checked first.
            id = it.getIntExtra("id", -1);
        }

        initAction();
        getEscalacao();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareIsActive = false;
    }

    @Override
    public void bindViewModel() {
        super.bindViewModel();

        UserRepository mRepository = new UserRepository(activity, prefs);
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.setmRepository(mRepository);

        // Each UserModel the view model emits refreshes the header card through uploadUser;
        // getUser(false) requests the user that feeds this observer.
        userViewModel.getUserData().observe(this, this::uploadUser);
        userViewModel.getUser(false);
    }

    @Override
    public void unBindViewModel() {
        super.unBindViewModel();
        userViewModel.getUserData().removeObservers(this);
    }

    void initAction() {
        // Objects.requireNonNull throws NullPointerException when the starting intent has no
        // extras at all; a missing "tittle" key leaves the title showing no text.
        mHolder.escalacaoTittle.setText(Objects.requireNonNull(getIntent().getExtras()).getString("tittle"));
    }

    void getEscalacao() {
        Hashtable<String,Object> params = new Hashtable<>();
        params.put("id", this.id);

        // The third argument is OP_GET_ESCALACAO, the id that the callbacks below test; this
        // activity receives the result through CallHandler.
        new AsyncOperation(activity, 131, OP_GET_ESCALACAO, this).execute(params);
    }

    public void uploadUser(UserModel user) {
        UTILS.getImageAt(activity, user.getImg(), mHolder.userImage, new RequestOptions().circleCrop().placeholder(R.drawable.ic_placeholderuser).error(R.drawable.ic_placeholderuser));
        mHolder.userNome.setText(user.getNome());
        mHolder.userSocio.setText(user.isSocioTorcedor() ? "Sócio Torcedor" : "Torcedor");
    }

    public void initEsquema(List<PlayersData> players, int idEsquema) {
        mHolder.holderView.setVisibility(View.GONE);

        // The presenter is sized from the field container's current width and height, so it uses
        // whatever size the container has when the response arrives.
        CampoPresenter cp = new CampoPresenter(activity, R.layout.fragment_campo_share, mHolder.fragmentLayout, mHolder.fragmentLayout.getWidth(), mHolder.fragmentLayout.getHeight());
        cp.changeEsquema(idEsquema);
        // Positions from the server are 1-based while slot indices are 0-based: a player with pos
        // 1 goes into slot 0.
        for (PlayersData p : players) cp.changeButtonImgNome(p.getPos() - 1, p.getImg(), p.getNome());

        mHolder.share.setOnClickListener(view -> {
            if (view.getVisibility() == View.VISIBLE) {
                if (!shareIsActive) {
                    AsyncOperation async2 = new AsyncOperation(activity, 40, 999,
                            emptyAsync, TRACKING.TRACKING_COMPARTILHAR, "Confirmar");
                    async2.execute();

                    shareIsActive = true;
                    // The share card is rendered to a bitmap at the moment of the tap, so it
                    // captures the field and user details exactly as they are drawn then.
                    compartilhar(UTILS.createBitmapFromView(mHolder.shareView, 0, 0));
                }
            }
        });
    }

    public void compartilhar(Bitmap imageBitmap) {
        // Save this bitmap to a file.
        try {
            // Every share overwrites the same cache file, imageview/image.png. If writing fails,
            // the exception is printed and the method still builds the share intent for that path.
            File cachePath = new File(getCacheDir(), "imageview");
            cachePath.mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(cachePath + "/image.png");
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            fileOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();

        }
        File imagePath = new File(getCacheDir(), "imageview");
        File newFile = new File(imagePath, "image.png");
        // FileProvider turns the cache file into a content URI. The authority string has to match
        // a provider the app declares, otherwise getUriForFile throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(this, "com.alvevan.spfcapp.provider", newFile);

        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // Temp permission for receiving app to read this file
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Set the data and type.  Get the content type from the Uri
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // setType clears the data set above, so the receiving app gets the image through
            // EXTRA_STREAM.
            shareIntent.setType("image/png");
            startActivity(Intent.createChooser(shareIntent, "Compartilhar Via..."));
        }
    }
    /**
     * Created during field initialisation with no Looper argument, so it binds to the thread
     * constructing the activity and runs the success and error methods there. A response string
     * that is not valid JSON is logged and the message is dropped.
     */
    private Handler handlerOp = new Handler(msg -> {
        int opId;
        String responseStr;
        JSONObject response;
        boolean success;


        try {
            opId = msg.getData().getInt("opId");
            responseStr = msg.getData().getString("response");
            response = new JSONObject(Objects.requireNonNull(responseStr));
            success = msg.getData().getBoolean("success");
        } catch (JSONException e) {
            UTILS.DebugLog("Error", "Error getting handlers params.");
            return false;
        }

        if(success) {
            OnAsyncOperationSuccess(opId, response);
        } else {
            OnAsyncOperationError(opId, response);
        }
        return false;
    });
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        // The response travels as its string form in a Bundle and is parsed back into a JSONObject
        // in handlerOp.
        Message m = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);
        m.setData(b);
        handlerOp.sendMessage(m);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        if (opId == OP_GET_ESCALACAO) {
            // Status defaults to 0, so a response with no "Status" or an unreadable one fails the
            // 200 check below and nothing happens.
            int status = 0;
            if (response.has("Status")) {
                try {
                    status = response.getInt("Status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if ((response.has("Object")) && status == 200) {
                try {
                    Gson g = new Gson();

                    JSONObject jsonObject = response.getJSONObject("Object");
                    // A players string of exactly "[]" is treated as no players, and the lineup
                    // then goes to the toast branch.
                    PlayersData[] playersData = !jsonObject.getString("players").equals("[]") ? g.fromJson(jsonObject.getString("players"), PlayersData[].class) : null;

                    if (jsonObject.has("patrocinador") && jsonObject.getString("patrocinador") != JSONObject.NULL) {
                        patrocinador = g.fromJson(jsonObject.getString("patrocinador"), BannerLojaData.class);
                    }

                    int idEsquema = jsonObject.getInt("idEsquema");
                    if (playersData != null && playersData.length > 0) {
                        List<PlayersData> playersList = new ArrayList<>(Arrays.asList(playersData));
                        Log.d("Async", "Data: " + Arrays.toString(playersData));
                        // An idEsquema below 1 is raised to 1, so both 0 and -2 draw scheme 1.
                        initEsquema(playersList, idEsquema < 1 ? 1 : idEsquema);
                    } else {

                        // A lineup without players cannot be shared, so the screen closes after
                        // the toast.
                        Toast.makeText(activity, "Faça uma Escalação", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        if (opId == OP_GET_ESCALACAO) {
            Toast.makeText(activity, "Faça uma Escalação", Toast.LENGTH_LONG).show();

            Intent i = new Intent(activity, EscalarTimeActivity.class);
            startActivity(i);
            finish();
        }
    }

    class ViewHolder {

        FrameLayout fragmentLayout;
        TextView escalacaoTittle;
        ImageView userImage;
        CardView shareView;
        TextView userNome;
        TextView userSocio;

        View shareThis;
        Button share;
        View holderView;

        public ViewHolder() {

            fragmentLayout = findViewById(R.id.campo_holder);
            escalacaoTittle = findViewById(R.id.txt_escalacao);
            userImage = findViewById(R.id.user_image_menu);
            shareView = findViewById(R.id.share_holder);
            userNome = findViewById(R.id.menu_txt_user);
            userSocio = findViewById(R.id.menu_txt_nivel);
            shareThis = findViewById(R.id.share_this);
            share = findViewById(R.id.btn_criar_campo);
            holderView = findViewById(R.id.holder_view);
        }
    }
}
