/*
 * Builds the side menu: it shows the user header, wires each menu entry, loads store banners as
 * extra rows, and runs the logout flow. onCreateView binds views, sets the click listeners and
 * starts the banner request, and bind() later fills the header and gets the activity-scoped
 * FragmentHolderViewModel that the profile entries use. Each menu click first fires a tracking
 * AsyncOperation and then opens an activity or swaps the fragment. Results of requests started
 * with this as callback come back through CallHandler, which posts them to handlerOp; its
 * handleMessage then dispatches to OnAsyncOperationSuccess or OnAsyncOperationError by operation
 * id. Logout goes from a confirm dialog to endSession, and either a 200 reply or an error clears
 * local data and restarts at SplashActivity.
 */
package fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.request.RequestOptions;
import com.alvevan.spfcapp.ConfigurationActivity;
import com.alvevan.spfcapp.LojaActivity;
import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.NavegadorActivity;
import com.alvevan.spfcapp.PlaylistActivity;
import com.alvevan.spfcapp.R;
import com.alvevan.spfcapp.RankingActivity;
import com.alvevan.spfcapp.SocioTorcedorActivity;
import com.alvevan.spfcapp.SplashActivity;
import com.google.gson.Gson;

import data.BannerLojaData;
import data.ServerCustomData;

import informations.UserInformation;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import models.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CONSTANTS;
import utils.SecurePreferences;
import utils.TRACKING;
import utils.UTILS;

import galvinex.fragment.FragmentHolderViewModel;

/**
 * Only the banner, server-list and sign-out requests pass this as their callback; tracking
 * requests pass MainActivity.emptyAsync, so their results never reach the methods below.
 */
public class MenuLateralFragment extends MainFragment implements AsyncOperation.IAsyncOpCallback {
    /**
     * Operation ids travel through AsyncOperation and come back as opId, and both result methods
     * switch on them, so the three values must stay distinct.
     */
    private static final int OP_ID_BANNER = 0;

    private static final int OP_ID_GET_SERVER_LIST = 1;
    private static final int OP_ID_SING_OUT = 2;

    /**
     * Can be null when constructed; bind() then tries to restore it from securePreferences.
     */
    UserModel userModel;
    private FragmentHolderViewModel mfragmentViewModel;

    protected SecurePreferences securePreferences;
    public MenuLateralFragment(UserModel userModel,  SecurePreferences securePreferences) {
        this.userModel = userModel;
        this.securePreferences = securePreferences;
    }

    static class ViewHolder{
        ImageView userImage, imgBannerLoja;
        TextView userName, userNivel, txtBannerLoja, version;
        LinearLayout bannerView, bannerLoja;
        View perfil, configuration, sair, podcast, loja, ranking, socio;
        public ViewHolder(View view) {
            userImage = view.findViewById(R.id.user_image_menu);
            userName = view.findViewById(R.id.menu_txt_user);
            userNivel = view.findViewById(R.id.menu_txt_nivel);
            bannerView = view.findViewById(R.id.banner_news);
            bannerLoja = view.findViewById(R.id.banner_loja);
            txtBannerLoja = view.findViewById(R.id.txt_banner_loja);
            imgBannerLoja = view.findViewById(R.id.img_banner_loja);
            socio = view.findViewById(R.id.menu_socio);
            perfil = view.findViewById(R.id.menu_perfil);
            ranking = view.findViewById(R.id.menu_ranking);
            loja = view.findViewById(R.id.menu_loja);
            podcast = view.findViewById(R.id.menu_audio);
            configuration = view.findViewById(R.id.menu_configuration);
            sair = view.findViewById(R.id.menu_sair);
            version = view.findViewById(R.id.txt_version);
        }
    }

    /**
     * Assigned in onCreateView; initAction, getLoja, putVersion, uploadUser and initBanner all
     * read it, so none may run before the view exists.
     */
    ViewHolder mHolder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_menu_lateral,container,false);
        mHolder = new ViewHolder(view);
        initAction();
        // The banner result arrives later through handlerOp, so banner rows appear after the fixed
        // menu is already shown.
        getLoja();
        putVersion();
        return view;
    }

    @Override
    public void bind() {
        super.bind();
        // With no model from the constructor, the JSON saved under this preference key is parsed
        // back into a UserModel with Gson; otherwise the given model is shown as is.
        if (userModel == null && securePreferences.containsKey("prts:user:OIH@!*#$*!9198efkpfdanDQW2") ) {
            Gson gson = new Gson();
             userModel = gson.fromJson(securePreferences.getString("prts:user:OIH@!*#$*!9198efkpfdanDQW2", ""), UserModel.class);
            uploadUser(userModel);
        }else {
            uploadUser(userModel);
        }

        //sempre usamos o contexto da raiz da activity, assim conseguimos acessar o view model FragmentHolderViewModel que está na activity
        mfragmentViewModel = new ViewModelProvider(requireActivity()).get(FragmentHolderViewModel.class);

    }

    @Override
    public void unbind() {
        super.unbind();

    }

    void putVersion(){
        mHolder.version.setText("4.7");
    }

    /**
     * OP_ID_BANNER makes the reply land in the banner case of OnAsyncOperationSuccess; the number
     * 165 is handed to AsyncOperation unchanged.
     */
    void getLoja(){
        new AsyncOperation(activity,165,OP_ID_BANNER,this).execute();
    }

    /**
     * The avatar is loaded with Glide options that crop it to a circle and show ic_placeholderuser
     * both while loading and on error; the level label is chosen from isSocioTorcedor().
     */
    void uploadUser(UserModel user){
        UTILS.getImageAt(activity,
                user.getImg(),
                mHolder.userImage,
                new RequestOptions().circleCrop().error(R.drawable.ic_placeholderuser).placeholder(R.drawable.ic_placeholderuser));
        mHolder.userName.setText(user.getNome());
        mHolder.userNivel.setText(user.isSocioTorcedor()?"Sócio Torcedor":"Torcedor");

    }

    /**
     * Inflates one adapter_menu_lateral_button row per banner and appends it to bannerView in list
     * order, after any rows already there; inflating with a null root means the row gets no layout
     * params from a parent.
     */
    void initBanner(List<BannerLojaData> bannerList){
        Log.d("Banner",bannerList.toString());
        for (BannerLojaData banner:bannerList) {
            View v = LayoutInflater.from(activity).inflate(R.layout.adapter_menu_lateral_button,null,false);
            ImageView imgBanner = v.findViewById(R.id.img_banner_loja);
            TextView txtBanner  = v.findViewById(R.id.txt_banner_loja);

            UTILS.getImageAt(activity,banner.getIcon(),imgBanner);
            txtBanner.setText(banner.getTittle());
            // A banner with a non-null embed value opens its link inside NavegadorActivity through
            // the "link" extra; otherwise ACTION_VIEW hands the URL to whatever app the system
            // picks. Either way a tracking call carrying the banner id follows.
            v.setOnClickListener(view -> {
                if (banner.getEmbed()!=null) {
                    Intent intentB = new Intent(activity, NavegadorActivity.class);
                    intentB.putExtra("link",banner.getLink());
                    startActivity(intentB);
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                    startActivity(intent);
                }
                new AsyncOperation(activity, 40, 999,MainActivity.emptyAsync,TRACKING.TRACKING_MENU_CTA,banner.getId()).execute();

            });
            mHolder.bannerView.addView(v);
            }
    }

    /**
     * Every listener here sends its own TRACKING constant first and then navigates, so the
     * tracking request is started even if the navigation fails.
     */
    void initAction(){
        mHolder.configuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity, 40, 999,MainActivity.emptyAsync,TRACKING.TRACKING_MENU_CONFIGURACAO).execute();

                Intent intent = new Intent(getLifecycleActivity(), ConfigurationActivity.class);
                startActivity(intent);
            }
        });
        mHolder.perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity, 40, 999,MainActivity.emptyAsync,TRACKING.TRACKING_MENU_VERPERFIL).execute();

                // Relies on mfragmentViewModel, which is only assigned in bind(), so a click
                // before bind() would find it unset.
                mfragmentViewModel.changeFragment(new PerfilFragment(), "PerfilFragment");
            }
        });
        // Tapping the avatar opens the same profile fragment as the profile entry and differs only
        // in the tracking constant it sends.
        mHolder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity, 40, 999,MainActivity.emptyAsync,TRACKING.TRACKING_MENU_VERPERFIL_AVATAR).execute();
                mfragmentViewModel.changeFragment(new PerfilFragment(), "PerfilFragment");
            }
        });
        mHolder.ranking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity, 40, 999,MainActivity.emptyAsync,TRACKING.TRACKING_MENU_RANKING).execute();
                Intent intent = new Intent(getLifecycleActivity(), RankingActivity.class);
                startActivity(intent);

            }
        });
        mHolder.loja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity, 40, 999,MainActivity.emptyAsync,TRACKING.TRACKING_MENU_LOJA).execute();
                Intent intent = new Intent(getLifecycleActivity(), LojaActivity.class);
                startActivity(intent);
            }
        });
        mHolder.socio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity, 40, 999,MainActivity.emptyAsync,TRACKING.TRACKING_MENU_SOCIOTORCEDOR).execute();
                Intent intent = new Intent(getLifecycleActivity(), SocioTorcedorActivity.class);
                startActivity(intent);
            }
        });
        mHolder.podcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity, 40, 999,MainActivity.emptyAsync,TRACKING.TRACKING_MENU_AUDIOTECA).execute();
                Intent intent = new Intent(getLifecycleActivity(), PlaylistActivity.class);
                startActivity(intent);
            }
        });
        mHolder.sair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity, 40, 999,MainActivity.emptyAsync,TRACKING.TRACKING_MENU_SAIR).execute();
                // Does not log out directly; the confirmation dialog decides.
                wantLogout();
            }
        });
    }


    /**
     * Both buttons send their own tracking event; only the positive button goes on to logout(),
     * and the negative one just dismisses the dialog.
     */
    void wantLogout() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setMessage("Você realmente deseja sair?");
        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncOperation(activity, 40, 999,MainActivity.emptyAsync,TRACKING.TRACKING_MENU_SAIR_SIM).execute();
                logout();
            }
        });
        alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncOperation(activity, 40, 999,MainActivity.emptyAsync,TRACKING.TRACKING_MENU_SAIR_NAO).execute();
                dialog.dismiss();
            }
        });
        alert.show();
    }

    private void logout(){
        endSession();
    }

    /**
     * Sends the current session id, endType 3 and the local time formatted as yyyy-MM-dd HH:mm:ss
     * in the device's default locale and time zone.
     */
    private void endSession() {
        Hashtable<String, Object> parameters = new Hashtable<String, Object>();
        parameters.put("sId", UserInformation.getSessionId());
        parameters.put("endType", 3);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date now = new Date();
        parameters.put("time", sdf.format(now));

        // The reply is routed by OP_ID_SING_OUT, and both its success and error branches end the
        // local session.
        new AsyncOperation(activity, 90, OP_ID_SING_OUT,this).execute(parameters);
    }
    /**
     * The reply is handled in the OP_ID_GET_SERVER_LIST case, which can replace the stored server
     * data.
     */
    void getServerList(){
        new AsyncOperation(activity, 43, OP_ID_GET_SERVER_LIST, this).execute();
    }

    /**
     * Packs the id, the response as a JSON string and the success flag into a Bundle and posts it
     * to handlerOp, so the result is handled on handlerOp's looper thread rather than the
     * caller's.
     */
    @Override
    public void CallHandler(int opid, JSONObject response, boolean success) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("opId", opid);
        data.putString("response", response.toString());
        data.putBoolean("success", success);
        msg.setData(data);
        handlerOp.sendMessage(msg);
    }

    /**
     * Created during field initialisation, so it is tied to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int opId = 0;
            JSONObject response;
            boolean success = false;
            // The response string is parsed back into a JSONObject; if that fails, the message is
            // logged and dropped, and neither result method runs.
            try {
                opId = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");


            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }

            if (success)
                OnAsyncOperationSuccess(opId, response);
            else
                OnAsyncOperationError(opId, response);
            return false;
        }

    });

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        int status = 0;
        switch (opId) {
            case OP_ID_BANNER:
                if (response.has("Status")) {
                    try {
                        status = (int) response.get("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Banners are only built when Status is 200 and "Object" is a non-empty JSON
                // object; for example {"Status":200,"Object":{}} leaves the menu without banner
                // rows.
                Boolean hasResponse = false;
                if (status == HttpURLConnection.HTTP_OK) {
                    if (response.has("Object")) {
                        try {
                            if (response.getJSONObject("Object").length() > 0) {
                                hasResponse = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (hasResponse) {
                    try {
                        Gson gson = new Gson();
                        // The "itens" value is read as text and parsed by Gson into an array; a
                        // missing key throws a JSONException that is caught below, and no rows are
                        // added.
                        BannerLojaData[] data = gson.fromJson(response.getJSONObject("Object").getString("itens"), BannerLojaData[].class);
                        if (data != null) {
                            initBanner(new ArrayList<BannerLojaData>(Arrays.asList(data)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case OP_ID_GET_SERVER_LIST:
                if (response.has("Status")) {
                    try {
                        status = response.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (status == HttpURLConnection.HTTP_OK) {
                    if (response.toString().isEmpty()) {
                        return;
                    }
                    try {
                        Gson gson = new Gson();
                        ServerCustomData serverList = gson.fromJson(response.getString("Object"), ServerCustomData.class);

                        // The list is usable only when it parsed, has a non-empty media list and
                        // has a non-empty api list; for example two media entries with an empty
                        // api list are rejected, as is any exception while checking.
                        boolean canUseServerList = serverList != null;
                        if (serverList != null) {
                            try {
                                if (serverList.getMedia() != null && serverList.getMedia().size() > 0) {
                                    if (serverList.getApi() == null || serverList.getApi().size() <= 0)
                                        canUseServerList = false;
                                } else
                                    canUseServerList = false;
                            } catch (Exception e) {
                                Log.e("Async", "Erro ao pegar servers" + e);
                                canUseServerList = false;
                            }
                        }
                        if (canUseServerList) {
                            // The new data is kept in UserInformation and persisted; a positive
                            // idUser from the reply is copied onto the stored data and saved a
                            // second time.
                            UserInformation.setServerData(serverList);
                            UTILS.salvarServidor(serverList);
                            if (serverList.getIdUser() > 0) {
                                UserInformation.getServerData().setIdUser(serverList.getIdUser());
                                UTILS.salvarServidor(UserInformation.getServerData());
                            }

                            // serverURL is rebuilt from UTILS.getApiServerSelected() with "api/"
                            // added, and then serverVersion is appended.
                            CONSTANTS.serverURL = CONSTANTS.serverAddress.replaceAll(CONSTANTS.serverAddress, UTILS.getApiServerSelected() + "api/");
                            CONSTANTS.serverURL = CONSTANTS.serverURL.concat(CONSTANTS.serverVersion);
                        } else {
                            // On a rejected list, an error tracking event is sent and any existing
                            // server data gets serverId 0.
                            new AsyncOperation(activity, 168, 345,MainActivity.emptyAsync,TRACKING.TRACKING_GETSERVER_ERROR).execute();
                            if (UserInformation.getServerData() != null)
                                UserInformation.getServerData().setServerId(0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case OP_ID_SING_OUT:
                if (response.has("Status")) {
                    try {
                        status = response.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only a 200 status ends the session here; any other status leaves the user logged
                // in.
                if (status == HttpURLConnection.HTTP_OK) {
                    UserInformation.setSessionId(0);
                    UTILS.ClearInformations(getContext());
                    Intent intent = new Intent(getContext(), SplashActivity.class);
                    // CLEAR_TOP plus finishing the hosting activity keeps the user from returning
                    // to the menu with Back.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    activity.finish();
                }
                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        switch (opId) {
            case OP_ID_SING_OUT:
                UserInformation.setSessionId(0);
                UTILS.ClearInformations(getContext());
                Intent intent = new Intent(getContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                activity.finish();
                break;
        }
    }
}
