/*
 * Runs the main tabbed screen. A bottom navigation bar swaps five top-level fragments through a
 * FragmentsHolderController, and checkBundle and callPush send launch intents, activity results
 * and push payloads into fragments or other activities. onCreate builds the views and the
 * controller first (initValues), then wires the tabs and shows Home (initActions), and only then
 * reads the intent, so routing always finds a controller in place. Two view models deliver
 * fragment requests and coin totals, each gated by a flag that its own observer keeps current.
 * Notification consent is sent to the server through updateApns, and prefs keep the last value the
 * server accepted.
 */
package com.alvevan.spfcapp;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import data.FragmentData;

import fragments.AgendaFragment;
import fragments.GamesFragment;
import fragments.HomeFragment;
import fragments.MenuLateralFragment;
import fragments.TimeFragment;
import fragments.VideosFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import models.user.UserModel;

import org.json.JSONObject;

import utils.AsyncOperation;
import utils.MasterBakersNotificationManager;
import utils.MoedasController;
import utils.TRACKING;
import utils.fragment.FragmentsHolderController;

import galvinex.fragment.FragmentHolderViewModel;
import galvinex.utils.MoedasViewModel;

/**
 * Relies on prefs, activity, emptyAsync and the bind/unbind hooks inherited from MainActivity.
 */
public class StartMenuActivity extends MainActivity {

    /**
     * Owns the fragment stack inside R.id.framelayout. It is created in initValues and has to
     * exist before any tab change, push routing, activity result or back press uses it.
     */
    private FragmentsHolderController mFragmentsC;
    private FragmentHolderViewModel mfragmentViewModel;
    private MoedasViewModel mMoedasViewModel;
    /**
     * Holds the last value emitted by the fragment view model's canChange. It is false until that
     * LiveData emits, and while it is false, fragment requests from getFragment are ignored.
     */
    private boolean canChangeFragment;
    /**
     * Holds the last canChange value from the coin view model, and gates whether emitted coin
     * totals are drawn.
     */
    private boolean canGiveCoin;
    /**
     * Holds the tab shown last. It is null until a go method runs, so the first Home tap after
     * launch does not count as a reselection, even though initActions already shows Home.
     */
    private Screen currentScreen;
    public ViewHolder mHolder;
    /**
     * Filled by HomeFragment's callback and handed to MenuLateralFragment in goMenu. It is still
     * null if the menu tab opens before Home delivers a user.
     */
    UserModel userModel;
    /**
     * requestCheckPermissions uses this request code for every missing permission, not only
     * location.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0;
    private static final int REQUEST_READ_STORAGE_PERMISSION = 1;
    private boolean getVersionOK = false;
    private boolean hasPushToCall = false;

    /**
     * Has one value per bottom-navigation tab. The go methods compare it with currentScreen to
     * tell a reselection from a switch.
     */
    private enum Screen {
        Home,
        Videos,
        Jogos,
        Time,
        Menu
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built again below, and their fragments take arguments that the system
        // cannot give back, so the saved fragments are not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_start_menu);

        // ViewHolder looks up views in the inflated layout, and the controller needs the frame, so
        // this step must come after setContentView and before initActions.
        initValues();
        initActions();
        // Runs after Home is shown, so a fragment opened by a push is added over Home instead of
        // into an empty frame.
        checkBundle(getIntent());
        checkIfCameFromLogin(getIntent());

        // Sends the stored choice on every creation: allow=1 until the user declines in the login
        // dialog, which then sends allow=0.
        updateApns(Integer.parseInt(prefs.getString("prts_need_to_update_apns", "1")), MasterBakersNotificationManager.gcm);
    }

    @Override
    public void onBackPressed() {
        //IF HAS STACKED FRAGMENTS
        if (mFragmentsC.onBackPressed()) {
            //DO NOTHING
        } else {
            //SHOW CLOSE APP MESSAGE
            initCloseAppMessage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the fragment currently shown, so fragments that start
        // activities still get their results.
        mFragmentsC.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // A successful result with an intent is routed like a launch intent, so a finished
            // activity can open a screen by returning screenKey extras.
            checkBundle(data);
        }
    }

    /**
     * Returns true when every permission from getPermissionsNeeded is already granted, and also
     * below API 23, where runtime grants do not exist. Otherwise it requests only the missing ones
     * in one dialog and returns false, so the outcome arrives later in onRequestPermissionsResult.
     */
    private boolean requestCheckPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        ArrayList<String> permissions = new ArrayList<String>();
        boolean checkAllPermissions = false;

        for (String perm : getPermissionsNeeded()) {
            if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(perm);
            }
        }

        if (permissions.size() > 0) {
            checkAllPermissions = false;
            // Gson turns the list into the String[] that requestPermissions expects.
            requestPermissions(new Gson().fromJson(new Gson().toJson(permissions), String[].class), REQUEST_LOCATION_PERMISSION);
        } else {
            checkAllPermissions = true;
        }
        return checkAllPermissions;
    }

    /**
     * Fine location is needed on every version. From API 29 (Q), activity recognition and
     * background location are runtime permissions as well, so they are added only there.
     */
    private ArrayList<String> getPermissionsNeeded(){
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ){
            permissions.add(Manifest.permission.ACTIVITY_RECOGNITION);
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return permissions;
    }

    private String getCopyFileFromAssets(Context context) throws IOException {
        File outFile = new File(context.getCacheDir(), "israel_places" + ".geojson");
        InputStream myInput = context.getAssets().open("israel_places" + ".geojson");
        int data = myInput.read();
        while(data != -1){
            System.out.println(data);
            data = myInput.read();
        }
        myInput.close();
        return outFile.getAbsolutePath();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
    }

    @Override
    public void bindViewModel() {
        super.bindViewModel();

        mfragmentViewModel = new ViewModelProvider(this).get(FragmentHolderViewModel.class);
        mfragmentViewModel.canChange()
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean canChange) {
                        canChangeFragment = canChange;
                    }
                });

        mfragmentViewModel.getFragment()
                .observe(this, new Observer<FragmentData>() {
                    @Override
                    public void onChanged(FragmentData fragmentData) {
                        if(canChangeFragment){
                            // Stacks the requested fragment with a null third argument, while
                            // callPush passes a tab name for tab fragments.
                            mFragmentsC.addFragmentInFrameSimple(fragmentData.getFragment(),fragmentData.getName(), null);
                            mfragmentViewModel.setHasToChange(false);
                        }
                    }
                });

        mMoedasViewModel = new ViewModelProvider(this).get(MoedasViewModel.class);
        mMoedasViewModel.canChange()
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean canGive) {
                        canGiveCoin = canGive;
                    }
                });
        mMoedasViewModel.getMoedas()
                .observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer moedas) {
                        if(canGiveCoin){
                            // A total that arrives while canGiveCoin is false is not drawn, and
                            // setHasToChange is not called for it.
                            setPontos(moedas);
                            mMoedasViewModel.setHasToChange(false);
                        }
                    }
                });
    }

    @Override
    public void unBindViewModel() {
        super.unBindViewModel();

        mfragmentViewModel.getFragment().removeObservers(this);
        mMoedasViewModel.getMoedas().removeObservers(this);
    }

    @Override
    public void bindBroadcast() {
        super.bindBroadcast();

    }

    @Override
    public void unBindBroadcast() {
        super.unBindBroadcast();

    }

    /**
     * ViewHolder is an inner class that calls findViewById, so this method must run after
     * setContentView, or every view field would be null.
     */
    void initValues(){
        mHolder = new ViewHolder();
        mFragmentsC = new FragmentsHolderController(getSupportFragmentManager(), R.id.framelayout);
    }

    /**
     * Shows Home directly instead of through goHome, so no tracking event is sent and
     * currentScreen stays null. The false argument marks it as a fresh screen, not a reselection.
     */
    void initActions(){
        initBottonView();

        mFragmentsC.changeToFragmentContext(new HomeFragment(user ->{ userModel = user;}, prefs), "HomeFragment", "Home", false);
        if(hasPushToCall == true){
            checkBundle(getIntent());
        }
    }

    /**
     * Sends the notification token and allow (1 or 0) in the background. The choice is stored only
     * after the server confirms it. For example, tapping "Não" sends 0; on success prefs hold "0",
     * and every later onCreate sends 0 again. If the call fails, the earlier stored value, "1" by
     * default, is the one sent next time.
     */
    public void updateApns(final int allow, final String apns){
        Hashtable<String, Object> parms = new Hashtable<String, Object>();
        parms.put("apns", apns);
        parms.put("allow", allow);
        new AsyncOperation(this, 50, 0, new AsyncOperation.IAsyncOpCallback() {
            @Override
            public void CallHandler(int opId, JSONObject jsonResult, boolean success) {
                if (success)
                    OnAsyncOperationSuccess(opId, jsonResult);
                else
                    OnAsyncOperationError(opId, jsonResult);
            }

            @Override
            public void OnAsyncOperationSuccess(int opId, JSONObject jsonResult) {
                // Stored as a String because onCreate reads it back with getString and
                // Integer.parseInt.
                prefs.put("prts_need_to_update_apns", String.valueOf(allow));
            }

            @Override
            public void OnAsyncOperationError(int opId, JSONObject jsonResult) {
            }
        }).execute(parms);
    }

    /**
     * Hides the loading overlay and maps each of the five menu ids to its go method. Returning
     * true lets the bar show the item as selected, and an unknown id returns false and is left
     * unselected.
     */
    void initBottonView(){
        mHolder.loading.setVisibility(View.GONE);
        mHolder.bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                item.setChecked(true);
                switch(item.getItemId()){
                    case R.id.home:
                        goHome();
                        return true;
                    case R.id.videos:
                        goVideos();
                        return true;
                    case R.id.functions:
                        goJogos();
                        return true;
                    case R.id.time:
                        goTime();
                        return true;
                    case R.id.perfil:
                        goMenu();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Each go method sends a tracking event first, then asks the controller for its tab. The last
     * argument is true only when that tab was already current. For example, tapping Home twice
     * after launch passes false and then true. currentScreen is updated afterwards, so the
     * comparison sees the previous tab.
     */
    void goHome(){
        new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_HOME_SELECTHOME).execute();

        //Chama o fragment home

        mFragmentsC.changeToFragmentContext(new HomeFragment(user ->{ userModel = user;}, prefs), "HomeFragment", "Home", currentScreen == Screen.Home ? true : false);
        currentScreen = Screen.Home;
    }


    void goVideos(){
        new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_MENU_VIDEOS).execute();

        mFragmentsC.changeToFragmentContext(new VideosFragment(), "VideosFragment", "Videos", currentScreen == Screen.Videos ? true : false);
        currentScreen = Screen.Videos;
    }

    void goJogos(){
        new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_JOGOS_SELECT).execute();

        mFragmentsC.changeToFragmentContext(new GamesFragment(), "GamesFragment", "Jogos", currentScreen == Screen.Jogos ? true : false);
        currentScreen = Screen.Jogos;
    }

    void goTime(){
        new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_TIME_SELECIONAR).execute();

        mFragmentsC.changeToFragmentContext(new TimeFragment(), "TimeFragment", "Time", currentScreen == Screen.Time ? true : false);
        currentScreen = Screen.Time;
    }

    /**
     * Passes userModel as it is at this moment, so the menu fragment gets null if Home has not yet
     * delivered a user.
     */
    void goMenu(){
        new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_MENU_SELECIONAR).execute();

        mFragmentsC.changeToFragmentContext(new MenuLateralFragment(userModel, prefs),"MenuLateralFragment", "Menu", currentScreen == Screen.Menu ? true : false);
        currentScreen = Screen.Menu;
    }

    /**
     * Checks the activity's own intent, getIntent(), for the login extra. Either button sends the
     * choice through updateApns, and the stored preference changes only once the server confirms
     * it.
     */
    void checkIfCameFromLogin(Intent data){
        if(getIntent().hasExtra("login")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Deseja receber as notificações")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateApns(1, MasterBakersNotificationManager.gcm);
                        }
                    })
                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateApns(0, MasterBakersNotificationManager.gcm);
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Only extras that carry screenKey are routed. screenKey 4 means the real payload is nested
     * under pushBundle; any other value treats the extras themselves as the payload. For example,
     * {screenKey=4, pushBundle={idPush=7, t=1, id=3}} opens NoticiaActivity with id 3.
     */
    void checkBundle(Intent data){
        Bundle mBundle = data.getExtras();

        if (mBundle != null && mBundle.containsKey("screenKey")) {
            boolean isPush = mBundle.getInt("screenKey") == 4;
            if (isPush) {
                callPush(mBundle.getBundle("pushBundle"));
            }else{
                callPush(mBundle);
            }
        }else{
            Log.d("MasterBakers", "Não foi chamado");
        }
    }

    /**
     * Handles only bundles that contain idPush. The push id is reported to the server before the
     * destination is chosen. A missing t reads as -1, which, like any value not listed, reaches
     * default and finishes this activity.
     */
    void callPush(final Bundle pushBundle) {
        // getExtras returns a copy, so the intent's own extras are replaced, and a recreated
        // activity does not open the push again.
        if (getIntent() != null && getIntent().getExtras() != null)
            getIntent().replaceExtras((Bundle) null);

        //Faz chamada de push
        if(pushBundle != null && pushBundle.containsKey("idPush")){
            int t = pushBundle.getInt("t", -1);
            Hashtable<String, Object> hash = new Hashtable<>();
            hash.put("idPush" , pushBundle.getInt("idPush"));
            new AsyncOperation(this, 93, 999, emptyAsync).execute(hash);
            // t is the push type
            switch (t) {

                // Types 0 and 17 only report the push and stay on the current screen.
                case 0:
                case 17:
                    break;
                case 1:
                    Intent myIntent = new Intent(activity, NoticiaActivity.class);
                    myIntent.putExtra("id", pushBundle.getInt("id"));
                    startActivity(myIntent);
                    break;
                // Game pushes stack a GamesFragment in its mode and check the Jogos item directly.
                // Calling setChecked on the menu item does not fire the selection listener, so no
                // go method runs and currentScreen keeps its old value.
                case 2:
                    mFragmentsC.addFragmentInFrameSimple(new GamesFragment("quiz", pushBundle.getInt("idQuiz")), "GamesFragment", "Jogos");
                    mHolder.bottomNavigation.getMenu().findItem(R.id.functions).setChecked(true);
                    break;
                case 3:
                    mFragmentsC.addFragmentInFrameSimple(new GamesFragment("pesquisa"), "GamesFragment", "Jogos");
                    mHolder.bottomNavigation.getMenu().findItem(R.id.functions).setChecked(true);
                    break;
                case 4:
                    mFragmentsC.addFragmentInFrameSimple(new GamesFragment("palpite"), "GamesFragment","Jogos");
                    mHolder.bottomNavigation.getMenu().findItem(R.id.functions).setChecked(true);
                    break;
                case 5:
                    Intent myIntent4 = new Intent(this, PerfilAtletaActivity.class);
                    myIntent4.putExtra("id", pushBundle.getInt("idPlayer"));
                    startActivity(myIntent4);
                    break;
                case 6:
                    startActivity(new Intent(this, SocioTorcedorActivity.class));
                    break;
                case 7:
                    // Agenda is not a tab, so no tab name is passed and no navigation item is
                    // checked.
                    mFragmentsC.addFragmentInFrameSimple(new AgendaFragment(), "AgendaFragment", null);
                    break;
                case 8:
                    Intent myIntent5 = new Intent(this, EscalarTimeActivity.class);
                    myIntent5.putExtra("esquema", pushBundle.getInt("escalacao"));
                    startActivity(myIntent5);
                    break;
                case 9:
                    startActivity(new Intent(this, LojaActivity.class));
                    break;
                case 10:
                    mFragmentsC.addFragmentInFrameSimple(new GamesFragment("pesquisa", pushBundle.getInt("idPesquisa")), "GamesFragment", "Jogos");
                    mHolder.bottomNavigation.getMenu().findItem(R.id.functions).setChecked(true);
                    break;
                case 11:
                    Intent intentPlayer = new Intent(activity, PlayerActivity.class);
                    intentPlayer.putExtra("push", true);
                    intentPlayer.putExtra("id", pushBundle.getInt("id"));
                    startActivity(intentPlayer);
                    break;

                case 12:
                    Intent myIntent13 = new Intent(this, MatchHistoryActivity.class);
                    myIntent13.putExtra("id", pushBundle.getInt("idJogo"));
                    startActivity(myIntent13);
                    break;

                case 13:
                    Intent myIntent14 = new Intent(this, ItemLojaActivity.class);
                    myIntent14.putExtra("id", pushBundle.getInt("idProduto"));
                    startActivity(myIntent14);
                    break;
                case 14:
                    startActivity(new Intent(this, ConfigurationActivity.class));
                    break;

                case 15:
                    startActivity(new Intent(this, RankingActivity.class));
                    break;

                case 16:
                    mFragmentsC.addFragmentInFrameSimple(new AgendaFragment(pushBundle.getInt("idAgenda")), "AgendaFragment", null);
                    break;

                case 18:
                    mFragmentsC.addFragmentInFrameSimple(new VideosFragment(), "VideosFragment", "Videos");
                    mHolder.bottomNavigation.getMenu().findItem(R.id.videos).setChecked(true);
                    break;
                // The video id is nested in an "extra" bundle here, while case 11 puts it in the
                // intent extras directly. VideosFragment is also stacked in this activity, so
                // coming back from the player shows the Videos tab.
                case 19:
                    final Intent intentPlay = new Intent(activity, VideoActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("push", true);
                    mBundle.putInt("id", pushBundle.getInt("idVideo"));
                    intentPlay.putExtra("extra", mBundle);
                    startActivity(intentPlay);
                    mFragmentsC.addFragmentInFrameSimple(new VideosFragment(), "VideosFragment", "Videos");
                    mHolder.bottomNavigation.getMenu().findItem(R.id.videos).setChecked(true);
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * MoedasController draws the given total into the show_moedas layout.
     */
    void setPontos(int pointsTotal){
        MoedasController.showNewMoedas(activity, mHolder.showMoedas, pointsTotal);
    }

    /**
     * As an inner class, it resolves each view with this activity's findViewById when constructed.
     */
    private class ViewHolder{
        FrameLayout frameLayout;
        FrameLayout loading;
        BottomNavigationView bottomNavigation;
        LinearLayout showMoedas;
        public  ViewHolder(){
            frameLayout = findViewById(R.id.framelayout);
            loading = findViewById(R.id.loading_card);
            bottomNavigation = findViewById(R.id.navgation);
            showMoedas = findViewById(R.id.show_moedas);
        }
    }
}
