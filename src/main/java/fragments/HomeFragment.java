/*
 * Builds the home screen as a stack of sections, each rendered by a presenter into its own holder
 * view inside a scrolling layout. bind() pairs each section's activity-scoped ViewModel with a new
 * repository and observes its LiveData, and every emission goes to an init method that constructs
 * the matching presenter. The store banner, the lineup field and the coin balance take a different
 * path: AsyncOperation requests are tagged with op ids, their results reach CallHandler, pass
 * through handlerOp as a Message, and are dispatched by op id in OnAsyncOperationSuccess. The user
 * header is either fetched fresh or rebuilt from secure preferences, depending on
 * shouldExecuteOnResume and the last profile fetch time.
 */
package fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alvevan.spfcapp.ConfigurationActivity;
import com.alvevan.spfcapp.DailyCheckinActivity;
import com.alvevan.spfcapp.EscalarTimeActivity;
import com.alvevan.spfcapp.LojaActivity;
import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.NavegadorActivity;
import com.alvevan.spfcapp.NoticiaActivity;
import com.alvevan.spfcapp.NotificationActivity;
import com.alvevan.spfcapp.PerfilAtletaActivity;
import com.alvevan.spfcapp.PlayerActivity;
import com.alvevan.spfcapp.R;
import com.alvevan.spfcapp.RankingActivity;
import com.alvevan.spfcapp.SocioTorcedorActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import data.BannerData;
import data.BannerLojaData;
import data.DailyCheckinData;
import data.EscalacaoData;
import data.InstagramData;
import data.NotificationData;
import data.PartidaData;
import data.PlaylistItemData;
import data.QuizData;
import data.TweetResultData;

import informations.UserInformation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import models.ErrorModel;
import models.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import repository.audioteca.AudioTecaRepository;
import repository.checkin.CheckinRepository;
import repository.lastgames.LastGamesRepository;
import repository.nextgames.NextGamesRepository;
import repository.noticia.NoticiaRepository;
import repository.pesquisa.PesquisaRepository;
import repository.quiz.QuizRepository;
import repository.stories.StoriesRepository;
import repository.twitter.TwitterRepository;
import repository.user.UserRepository;

import utils.AdMobController;
import utils.AsyncOperation;
import utils.SecurePreferences;
import utils.TRACKING;
import utils.UTILS;

import viewpresenter.AudioHomePresenter;
import viewpresenter.CampoPresenter;
import viewpresenter.LastGamesPresenter;
import viewpresenter.NextGamesPresenter;
import viewpresenter.NoticiaPresenter;
import viewpresenter.PesquisaPresenter;
import viewpresenter.QuizHomePresenter;
import viewpresenter.StoriesPresenter;
import viewpresenter.TwitterPresenter;
import viewpresenter.UserHeaderPresenter;

import galvinex.audioteca.AudioTecaViewModel;
import galvinex.dailycheckin.CheckinDailyViewModel;
import galvinex.fragment.FragmentHolderViewModel;
import galvinex.lastgames.LastGamesViewModel;
import galvinex.nextgames.NextGamesViewModel;
import galvinex.noticia.NoticiaViewModel;
import galvinex.pesquisa.PesquisaViewModel;
import galvinex.quiz.QuizViewModel;
import galvinex.stories.StoriesViewModel;
import galvinex.twitter.TwitterViewModel;
import galvinex.user.UserViewModel;

/**
 * The fragment registers itself as the AsyncOperation callback for its own requests. The activity
 * field used throughout comes from MainFragment.
 */
public class HomeFragment extends MainFragment implements AsyncOperation.IAsyncOpCallback {

    /**
     * Lets the host receive each UserModel that uploadUser shows in the header, whether it was
     * fetched or read from the cache.
     */
    public interface Listener{
        void onUserModel(UserModel userModel);
    }

    /**
     * Set only by the constructor. uploadUser calls it without a null check, so it must be
     * non-null before any user data arrives.
     */
    Listener listener;


    /**
     * These op ids tell OnAsyncOperationSuccess which request a response belongs to. Each id is
     * paired with a different second constructor argument in getCampo, getSaldo and getLoja.
     */
    private static final int OP_ID_CAMPO = 4;
    private static final int OP_GET_SALDO = 3;
    private static final int OP_ID_BANNER = 12;

    /**
     * Read in bind's cached branch to rebuild the user header without a network call.
     */
    protected SecurePreferences securePreferences;

    /**
     * Created in onCreateView. GoTop, onResume and every init method dereference it, so they all
     * depend on the view having been created first.
     */
    private ViewHolder mHolder;

    /**
     * Every ViewModel field is obtained from the activity's ViewModelProvider in bind. The
     * OP_GET_SALDO handler is the one exception: it replaces userViewModel with an instance scoped
     * to this fragment.
     */
    private StoriesViewModel storiesViewModel;
    private LastGamesViewModel lastGamesViewModel;
    private NextGamesViewModel nextGamesViewModel;
    private AudioTecaViewModel audioTecaViewModel;
    private NoticiaViewModel noticiaViewModel;
    private TwitterViewModel twitterViewModel;
    private UserViewModel userViewModel;
    private CheckinDailyViewModel checkinDailyViewModel;
    private PesquisaViewModel pesquisaViewModel;
    private QuizViewModel quizViewModel;

    private FragmentHolderViewModel mfragmentViewModel;

    /**
     * Holds the last non-null check-in value. The header card click needs it, and unbind removes
     * the check-in and user observers only when it is set.
     */
    private DailyCheckinData dailyData;

    /**
     * Assigned only in bind's cached branch, from the JSON stored in secure preferences.
     */
    UserModel userModel;
    UserRepository userRepository;
    /**
     * Alternates between fetching and using the cache. It starts false, and onCreate flips it to
     * true, so the first bind fetches and sets it to false. The next bind reads the cache (unless
     * the time check passes) and sets it back to true, so the bind after that fetches again.
     */
    boolean shouldExecuteOnResume;

    /**
     * The response comes back to OnAsyncOperationSuccess under OP_GET_SALDO, which writes the new
     * coin count into the stored user.
     */
    void getSaldo(){
        AsyncOperation async = new AsyncOperation(activity, 192, OP_GET_SALDO, this);
        async.execute();
    }

    public HomeFragment(Listener listener, SecurePreferences securePreferences) {
        this.listener = listener;
        this.securePreferences = securePreferences;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a new instance the field is false, so this branch always leaves it true and the first
        // bind takes the fetch path.
        if (shouldExecuteOnResume) {
            shouldExecuteOnResume = false;
        } else {
            shouldExecuteOnResume = true;
        }

    }

    /**
     * Builds the holder before anything else uses it, loads a banner ad into the adView container
     * and scrolls to the top.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mHolder = new ViewHolder(view);

        LinearLayout layout = view.findViewById(R.id.adView);
        AdMobController.createBannerAd(activity, layout, AdSize.BANNER, "ca-app-pub-0000000000000000/1111111111");

        GoTop();

        return view;
    }

    /**
     * Each resume makes the first view visible and restarts the banner, field and quiz loads.
     * initAsyncViews uses quizViewModel, which is assigned in bind, so bind must have run before
     * this.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHolder.firtView.setVisibility(View.VISIBLE);
        initAsyncViews();
        GoTop();

    }

    /**
     * Reloads the same sections as onResume and sends a tracking event. MainActivity.emptyAsync is
     * the callback, so the tracking response is ignored.
     */
    @Override
    public void onReload() {
        super.onReload();
        initAsyncViews();
        AsyncOperation async = new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_RELOAD);
        async.execute();
    }

    /**
     * Wires every section to its data source. Observers are tied to this fragment's lifecycle, so
     * they only deliver while it is at least started.
     */
    @Override
    public void bind() {
        super.bind();

        // The balance flag is stored as a string. For example, "3" triggers getSaldo, while "" or
        // "0" skips it.
        String res = MainActivity.prefs.getString("prts_getsaldo", "");
        if (!res.equals("") && res != null && Integer.parseInt(res) > 0){
            getSaldo();
        }

        Log.i("onResume", res+" setHome: "+UTILS.compararData(MainActivity.prefs.getString("prts_gethour_perfil", "")));

        // Fetches the user when the alternation flag asks for it, or when UTILS.compararData
        // returns 1 or more for the timestamp saved by the observer below. Otherwise the cached
        // user is shown.
        if (shouldExecuteOnResume || UTILS.compararData(MainActivity.prefs.getString("prts_gethour_perfil", "")) >= 1){
            Log.i("onResume", "um");
            // Fetched now, so the next bind shows the cached user.
            shouldExecuteOnResume = false;
            userRepository = new UserRepository(activity, MainActivity.prefs);
            userViewModel = new ViewModelProvider(requireActivity()).get(UserViewModel.class);
            userViewModel.setmRepository(userRepository);

            // Each emission refreshes the header and stamps prts_gethour_perfil with the current
            // local time. That timestamp is what compararData checks on the next bind.
            userViewModel.getUserData().observe(this, userModel -> {
                uploadUser(userModel);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentDateandTime = sdf.format(new Date());

                MainActivity.prefs.put("prts_gethour_perfil", currentDateandTime);

            });

            // The observer is registered before this call, so the result of this load is delivered
            // to it.
            userViewModel.getUser();


            CheckinRepository checkinRepository = new CheckinRepository(activity);

            checkinDailyViewModel = new ViewModelProvider(requireActivity()).get(CheckinDailyViewModel.class);
            checkinDailyViewModel.setmRepository(checkinRepository);
            // Null emissions are ignored, so an earlier check-in value survives a failed refresh.
            checkinDailyViewModel.checkins().observe(this, dailyData -> {
                if (dailyData != null)
                    this.dailyData = dailyData;
            });
            checkinDailyViewModel.getCheckins();
        }
        else{
            // Setting the flag here makes the next bind fetch fresh data.
            shouldExecuteOnResume = true;
            Log.i("onResume", "dois");
            // If the key is absent, no header is built in this pass. The stored value is a
            // Gson-serialized UserModel.
            if (securePreferences.containsKey("prts:user:OIH@!*#$*!9198efkpfdanDQW2")) {
                userModel = new Gson().fromJson(securePreferences.getString("prts:user:OIH@!*#$*!9198efkpfdanDQW2", ""), UserModel.class);
                uploadUser(userModel);
            }
        }

        NextGamesRepository nextGamesRepository = new NextGamesRepository(activity);

        nextGamesViewModel = new ViewModelProvider(requireActivity()).get(NextGamesViewModel.class);
        nextGamesViewModel.setmRepository(nextGamesRepository);
        // Each emission carries both the match list and the hide flag, and both are passed on to
        // the presenter.
        nextGamesViewModel.nextGames().observe(this, nextGamesModel -> {
            initNextGames(nextGamesModel.getPartidaData(), nextGamesModel.getHide());
        });

        LastGamesRepository lastGamesRepository = new LastGamesRepository(activity);

        lastGamesViewModel = new ViewModelProvider(requireActivity()).get(LastGamesViewModel.class);
        lastGamesViewModel.setmRepository(lastGamesRepository);
        lastGamesViewModel.lastGames().observe(this,this::initLastResults);

        NoticiaRepository noticiaRepository = new NoticiaRepository(activity);

        noticiaViewModel = new ViewModelProvider(requireActivity()).get(NoticiaViewModel.class);
        noticiaViewModel.setmRepository(noticiaRepository);
        noticiaViewModel.noticia().observe(this,this::initBannerNews);

        AudioTecaRepository audioTecaRepository = new AudioTecaRepository(activity);

        audioTecaViewModel = new ViewModelProvider(requireActivity()).get(AudioTecaViewModel.class);
        audioTecaViewModel.setmRepository(audioTecaRepository);
        audioTecaViewModel.audio().observe(this,this::initAudio);

        QuizRepository quizRepository = new QuizRepository(activity);

        quizViewModel = new ViewModelProvider(requireActivity()).get(QuizViewModel.class);
        quizViewModel.setmRepository(quizRepository);
        quizViewModel.quizHome().observe(this,this::initQuiz);

        // A quiz error replaces the quiz section with its empty state instead of leaving stale
        // content.
        quizViewModel.getError().observe(this, new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                initNoQuiz();
            }
        });

        TwitterRepository twitterRepository = new TwitterRepository(activity,1);

        twitterViewModel = new ViewModelProvider(requireActivity()).get(TwitterViewModel.class);
        twitterViewModel.setmRepository(twitterRepository);
        twitterViewModel.tweets().observe(this,this::configureTwitterFeedSup);

        StoriesRepository storiesRepository = new StoriesRepository(activity);

        storiesViewModel = new ViewModelProvider(requireActivity()).get(StoriesViewModel.class);
        storiesViewModel.setmRepository(storiesRepository);
        storiesViewModel.stories().observe(this,this::initStories);

        PesquisaRepository pesquisaRepository = new PesquisaRepository(activity);

        pesquisaViewModel = new ViewModelProvider(requireActivity()).get(PesquisaViewModel.class);
        pesquisaViewModel.setmRepository(pesquisaRepository);
        pesquisaViewModel.lastPesquisas().observe(this,this::initLastSearch);

        // Read by initNextGames, initLastSearch and SetNotification so that presenters and deep
        // links can swap the visible fragment.
        mfragmentViewModel = new ViewModelProvider(requireActivity()).get(FragmentHolderViewModel.class);

    }

    /**
     * Each removal has its own try block, so an exception from one, such as a ViewModel that was
     * never assigned, does not stop the others.
     */
    @Override
    public void unbind() {
        super.unbind();

        // The check-in and user observers are removed only once check-in data has arrived.
        // Otherwise they stay registered.
        if (dailyData != null) {
            try {
                checkinDailyViewModel.checkins().removeObservers(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                userViewModel.getUserData().removeObservers(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            lastGamesViewModel.lastGames().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            nextGamesViewModel.nextGames().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            audioTecaViewModel.audio().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            noticiaViewModel.noticia().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            twitterViewModel.tweets().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            storiesViewModel.stories().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            storiesViewModel.getError().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            pesquisaViewModel.lastPesquisas().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            pesquisaViewModel.getError().removeObservers(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Scrolls the home ScrollView back to its first child. It is called after inflation and on
     * every resume.
     */
    public void GoTop(){
        mHolder.scrollHome.fullScroll(View.FOCUS_UP);
    }


    /**
     * Starts the two AsyncOperation requests and asks the quiz ViewModel to load. Their results
     * arrive through OnAsyncOperationSuccess and the quiz observers set in bind.
     */
    void initAsyncViews(){
        getLoja();
        getCampo();
        quizViewModel.getQuizHome();
    }

    void getLoja(){
        AsyncOperation async = new AsyncOperation(activity, 163, OP_ID_BANNER, this);
        async.execute();

    }

    void getCampo(){
        AsyncOperation async = new AsyncOperation(activity, 130, OP_ID_CAMPO, this);
        async.execute();
    }

    /**
     * Forwards the user to the host, then rebuilds the header with the stored check-in count,
     * where "" counts as 0. The prts_getcheckin value is reset to "0" after a balance update.
     */
    void uploadUser(UserModel userModel) {

        listener.onUserModel(userModel);
        String isCheckin = MainActivity.prefs.getString("prts_getcheckin", "");
        int checkin = isCheckin.equals("") ? 0 : Integer.parseInt(isCheckin);

        new UserHeaderPresenter(activity, R.layout.include_home_user_header, (ViewGroup) mHolder.holderUserHeader, userModel, checkin, new UserHeaderPresenter.Listener() {
            @Override
            public void OnNotificationClick() {
                // Sends a tracking event, then opens the notifications screen with request code
                // 762 so the host activity can react to its result.
                AsyncOperation async = new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_NOTIFICACAO);
                async.execute();

                Intent in = new Intent(activity, NotificationActivity.class);
                activity.startActivityForResult(in, 762);
            }

            @Override
            public void OnCardClick() {
                // The check-in screen receives dailyData serialized as JSON in the "data" extra.
                // Until check-in data has loaded, the user only sees a toast.
                if (dailyData != null) {

                    AsyncOperation async = new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_CARD);
                    async.execute();

                    Intent intent = new Intent(activity, DailyCheckinActivity.class);
                    Gson gson = new Gson();
                    intent.putExtra("data", gson.toJson(dailyData));
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * The size check only logs. The news presenter is built whenever UserInformation.getHide() is
     * 0 or less. For example, a value of 1 skips the section, just as it does for Twitter and
     * stories.
     */
    void initBannerNews(List<BannerData>banner){
        if (banner != null && banner.size() > 0){
            Log.d("Async", "has banner");
        }
        if (UserInformation.getHide() <= 0) {
            NoticiaPresenter noticia = new NoticiaPresenter(activity, R.layout.include_home_noticias, (ViewGroup) mHolder.holderNoticia, banner);
        }
    }

    /**
     * Constructing the presenter is the whole effect here; the reference is not kept. The same
     * holds for the other init methods.
     */
    void initLastResults(List<PartidaData>lastGames){
        LastGamesPresenter lastGamePresenter = new LastGamesPresenter(activity,R.layout.include_home_lastgame, (ViewGroup) mHolder.holderLastGames,lastGames);
    }

    /**
     * hideURL comes from the same model as the list and is passed straight to the presenter along
     * with mfragmentViewModel.
     */
    void initNextGames(List<PartidaData>nextGames, Integer hideURL){
        NextGamesPresenter nextGamePresenter = new NextGamesPresenter(activity,R.layout.include_home_nextgames, mfragmentViewModel, (ViewGroup) mHolder.holderNextGames,nextGames, hideURL);
    }

    void initAudio(PlaylistItemData playlistItemData){
        AudioHomePresenter audioHomePresentar = new AudioHomePresenter(activity,R.layout.include_home_audio, (ViewGroup) mHolder.holderAudio, playlistItemData);
    }

    /**
     * Shown only when UserInformation.getHide() is 0 or less, the same rule as for news and
     * stories.
     */
    void configureTwitterFeedSup(List<TweetResultData>tweets){
        if (UserInformation.getHide() <= 0) {
            TwitterPresenter twitterPresenter = new TwitterPresenter(activity, R.layout.include_home_twitter, (ViewGroup) mHolder.holderTwitter, tweets);
        }
    }

    void initStories(List<InstagramData>instagrams) {
        if (UserInformation.getHide() <= 0) {
            StoriesPresenter storiesPresenter = new StoriesPresenter(activity, R.layout.include_home_stories, (ViewGroup) mHolder.holderStories, instagrams);
        }
    }

    /**
     * The presenter receives mfragmentViewModel so it can switch the visible fragment.
     */
    void initLastSearch(List<QuizData> quizList){
        PesquisaPresenter pesquisaPresenter = new PesquisaPresenter(activity, R.layout.include_home_pesquisa, mfragmentViewModel, (ViewGroup)mHolder.holderPesquisa, quizList);
    }

    void initQuiz(QuizData quizData){
        QuizHomePresenter quizHomePresenter = new QuizHomePresenter(activity, R.layout.include_home_quiz,(ViewGroup)mHolder.holderQuiz, quizData);
    }

    /**
     * Uses the presenter constructor without quiz data. The quiz error observer calls this.
     */
    void initNoQuiz(){
        QuizHomePresenter quizHomePresenter = new QuizHomePresenter(activity, R.layout.include_home_quiz,(ViewGroup)mHolder.holderQuiz);
    }

    /**
     * A null lineup leaves the field section untouched. The presenter is sized from the holder's
     * current width and height, which are 0 if the holder has not been laid out yet.
     */
    void initCampo(EscalacaoData data) {
        if (data != null) {
            CampoPresenter campoPresenter = new CampoPresenter(activity, R.layout.fragment_campo, (ViewGroup) mHolder.holderCampo, mHolder.holderCampo.getWidth(), mHolder.holderCampo.getHeight());
            mHolder.campoTittle.setText(data.getTitulo());

            // Lineups with players pass the whole data object to changeEsquema, while empty ones
            // pass only the formation number. Both branches then attach the same two click
            // handlers.
            if (data.getPlayers() != null && data.getPlayers().size() > 0) {
                // The one-element arrays let the lambdas capture the id and formation. The values
                // are never changed after this.
                final int[] EscalarId = {data.getId()};
                final int[] esquema = {data.getEsquema()};
                campoPresenter.changeEsquema(data);
                // Opens the lineup editor with id, esquema and tittle extras through
                // AdMobController.starIntetentBeforeAd, then sends a tracking event tagged with
                // the lineup id.
                campoPresenter.setClickListenet(v -> {

                    Intent intent = new Intent(activity, EscalarTimeActivity.class);
                    intent.putExtra("id", EscalarId[0]);
                    intent.putExtra("esquema", esquema[0]);
                    intent.putExtra("tittle", data.getTitulo());
                    AdMobController.starIntetentBeforeAd(activity, intent, "ca-app-pub-0000000000000000/2222222222");

                    AsyncOperation async = new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_ESCALACAO, EscalarId[0]);
                    async.execute();

                });

                int finalId = EscalarId[0];
                int finalEsquema = esquema[0];
                // The button repeats the field's click behaviour, using the copied final values
                // for the extras.
                mHolder.btnCampo.setOnClickListener(view -> {
                    Intent intent = new Intent(activity, EscalarTimeActivity.class);
                    intent.putExtra("id", finalId);
                    intent.putExtra("esquema", finalEsquema);
                    intent.putExtra("tittle", data.getTitulo());
                    AdMobController.starIntetentBeforeAd(activity, intent, "ca-app-pub-0000000000000000/2222222222");

                    AsyncOperation async = new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_ESCALACAO, EscalarId[0]);
                    async.execute();

                });
            } else {
                final int[] EscalarId = {data.getId()};
                final int[] esquema = {data.getEsquema()};
                // Only the formation number is passed here, since this lineup has no players.
                campoPresenter.changeEsquema(esquema[0]);
                campoPresenter.setClickListenet(v -> {

                    Intent intent = new Intent(activity, EscalarTimeActivity.class);
                    intent.putExtra("id", EscalarId[0]);
                    intent.putExtra("esquema", esquema[0]);
                    intent.putExtra("tittle", data.getTitulo());
                    AdMobController.starIntetentBeforeAd(activity, intent, "ca-app-pub-0000000000000000/2222222222");

                    AsyncOperation async = new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_ESCALACAO, EscalarId[0]);
                    async.execute();

                });

                int finalId = EscalarId[0];
                int finalEsquema = esquema[0];
                // Same button action as in the branch with players.
                mHolder.btnCampo.setOnClickListener(view -> {
                    Intent intent = new Intent(activity, EscalarTimeActivity.class);
                    intent.putExtra("id", finalId);
                    intent.putExtra("esquema", finalEsquema);
                    intent.putExtra("tittle", data.getTitulo());
                    AdMobController.starIntetentBeforeAd(activity, intent, "ca-app-pub-0000000000000000/2222222222");

                    AsyncOperation async = new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_ESCALACAO, EscalarId[0]);
                    async.execute();

                });
            }

        }
    }

    /**
     * Shows the store banner and fills its image and title. banner.toString() is logged, so a null
     * banner would fail here; the caller checks for null first.
     */
    void initBanner(BannerLojaData banner){
        mHolder.bannerLoja.setVisibility(View.VISIBLE);
        Log.d("HOME", banner.toString());
        UTILS.getImageAt(activity, banner.getImg(), mHolder.imgBanerLoja);
        mHolder.txtBanerLoja.setText(banner.getTittle());

        // The '#' is stripped and added back, so "FF8800" and "#FF8800" both parse as the same
        // color. An empty string keeps the layout's default background.
        if (!banner.getColor().isEmpty()){
            int color_text = Color.parseColor("#"+ banner.getColor().replace("#", ""));
            mHolder.bannerBackground.setBackgroundColor(color_text);
        }

        mHolder.bannerLoja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A type of 0 or more is routed like a notification. Otherwise a non-null embed
                // opens the link in NavegadorActivity, and anything else hands the link to the
                // system with ACTION_VIEW. A tracking event with the banner id follows in every
                // case.
                if (banner.getT() >= 0){
                    SetNotification(new NotificationData(banner.getV(), banner.getId(), banner.getT()));
                }
                else if (banner.getEmbed() != null){
                    Intent browserIntent = new Intent(activity, NavegadorActivity.class);
                    browserIntent.putExtra("link", banner.getLink());
                    startActivity(browserIntent);
                }
                else {
                    Uri uri = Uri.parse(banner.getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                AsyncOperation async = new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_CTA, banner.getId());
                async.execute();

            }
        });
    }

    /**
     * The push id is reported first as a fire-and-forget request, and then the app navigates by
     * type. For example, type 10 with id 42 opens PesquisaFragment(42), while type 3 opens it
     * without an id. Unknown types only send the report.
     */
    void SetNotification(NotificationData notificationData){
        Hashtable params = new Hashtable();
        params.put("idPush", notificationData.getIdPush());

        AsyncOperation async = new AsyncOperation(activity, 93, 999, MainActivity.emptyAsync);
        async.execute(params);


        switch (notificationData.getTipo()){
            case 1:
                Intent intent =  new Intent(activity, NoticiaActivity.class);
                intent.putExtra("id", notificationData.getId());
                startActivity(intent);
                break;
            case 5:
                Intent intent2 = new Intent(activity, PerfilAtletaActivity.class);
                intent2.putExtra("id", notificationData.getId());
                startActivity(intent2);
                break;
            case 11:
                // The push flag tells PlayerActivity that it was opened from a notification-style
                // link.
                Intent intent3 =  new Intent(activity, PlayerActivity.class);
                intent3.putExtra("push", true);
                intent3.putExtra("id", notificationData.getId());
                startActivity(intent3);
                break;
            case 15:
                Intent intent4 = new Intent(activity, RankingActivity.class);
                startActivity(intent4);
                break;
            case 14:
                Intent intent5 = new Intent(activity, ConfigurationActivity.class);
                startActivity(intent5);
                break;
            case 3:
                mfragmentViewModel.changeFragment(new PesquisaFragment(), "PesquisaFragment");
                break;
            case 10:
                mfragmentViewModel.changeFragment(new PesquisaFragment(notificationData.getId()), "PesquisaFragment");
                break;
            case 2:
                mfragmentViewModel.changeFragment(new QuizFragment(notificationData.getId()), "QuizFragment");
                break;
            case 4:
                mfragmentViewModel.changeFragment(new PalpitesFragment(), "PalpitesFragment");
                break;
            case 6:
                Intent intent6 = new Intent(activity, SocioTorcedorActivity.class);
                startActivity(intent6);
                break;
            case 7:
                mfragmentViewModel.changeFragment(new AgendaFragment(), "AgendaFragment");
                break;
            case 8:
                // For this type, the notification id is passed as the formation and no lineup id
                // is set.
                Intent intent7 = new Intent(activity, EscalarTimeActivity.class);
                intent7.putExtra("esquema", notificationData.getId());
                intent7.putExtra("tittle", notificationData.getTitulo());
                startActivity(intent7);
                break;
            case 9:
                Intent intent8 = new Intent(activity, LojaActivity.class);
                startActivity(intent8);
                break;
            default:
                break;
        }
    }

    /**
     * A Bundle cannot hold a JSONObject, so the response is sent as a string and parsed again in
     * handlerOp. This moves the result onto the handler's thread before any view is touched.
     */
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        // Set data to Handler:
        Message msg = new Message();
        Bundle dataMsg = new Bundle();

        dataMsg.putInt("opId", opId);
        dataMsg.putString("response", response.toString());
        dataMsg.putBoolean("success", success);
        msg.setData(dataMsg);
        handlerOp.sendMessage(msg);
    }

    /**
     * Created through Handler(Callback), so it runs on the looper of the thread that builds the
     * fragment. If the message data does not parse, the message is dropped.
     */
    final private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Parse data from message
            int _opId = 0;
            JSONObject _response = new JSONObject();
            boolean _success = false;

            try {
                _opId = msg.getData().getInt("opId");
                _response = new JSONObject( msg.getData().getString("response") );
                _success = msg.getData().getBoolean("success");
            } catch (JSONException ex) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }

            if (_success)
                OnAsyncOperationSuccess(_opId, _response);
            else
                OnAsyncOperationError(_opId, _response);
            // Returning false means the callback does not claim the message, so
            // Handler.handleMessage also runs, which is a no-op here.
            return false;
        }
    });

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        switch (opId) {
            case OP_ID_CAMPO:{
                int status = 0;
                if (response.has("Status"))
                    try{status = (int)response.get("Status");}catch (JSONException ex){ex.printStackTrace();}
                // Despite its name, isEmpty is true when Object has at least one key. For example,
                // {"Status":200,"Object":{"id":7}} renders the field, while a missing Status
                // counts as 0 and skips it.
                boolean isEmpty = false;
                if (status == 200)
                    if (response.has("Object"))
                        try{ isEmpty = response.getJSONObject("Object").length() > 0;}catch (JSONException ex){ex.printStackTrace();}
                if (isEmpty)
                    try {
                        // Object is read again as a string so that Gson can map it onto
                        // EscalacaoData.
                        EscalacaoData util = new Gson().fromJson(response.getString("Object"), EscalacaoData.class);
                        if (util != null)
                            initCampo(util);
                    }catch (JSONException ex){ex.printStackTrace();}
                break;
            }case OP_GET_SALDO:{
                int status = 0;
                if (response.has("Status")){
                    // Unlike the other cases, Status is read with getInt, so a numeric string
                    // would also be accepted.
                    try {status = response.getInt("Status");}catch (JSONException ex){ex.printStackTrace();}
                }
                if (status == 200){
                    JSONObject obj;
                    try {
                        obj = response.getJSONObject("Object");

                        userRepository = new UserRepository(activity, MainActivity.prefs);
                        // This ViewModel is scoped to this fragment rather than the activity, so
                        // it is a separate instance from the one bind uses, and it replaces the
                        // userViewModel field.
                        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
                        userViewModel.setmRepository(userRepository);

                        userViewModel.getUserData().observe(this, new Observer<UserModel>() {
                            @Override
                            public void onChanged(UserModel userModel) {
                                try {
                                    // Overwrites the coin count with the server's moedas, resets
                                    // the stored check-in count and saves the user. If moedas is
                                    // missing, the exception skips the reset, but the user is
                                    // still saved.
                                    userModel.setMoedas(obj.getInt("moedas"));
                                    MainActivity.prefs.put("prts_getcheckin", "0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                userRepository.saveUser(userModel, false);
                            }
                        });

                        // The observer above is registered before this load, so it receives the
                        // loaded user.
                        userViewModel.getUser(false);

                    }catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                break;
            }case OP_ID_BANNER:{
                int status = 0;
                if (response.has("Status"))
                    try{status = (int)response.get("Status");}catch (JSONException ex){ex.printStackTrace();}
                boolean isEmpty = false;
                // Uses the same non-empty Object rule as the field case before parsing the store
                // banner.
                if (status == 200)
                    if (response.has("Object"))
                        try{ isEmpty = response.getJSONObject("Object").length() > 0;}catch (JSONException ex){ex.printStackTrace();}
                if (isEmpty)
                    try {
                        BannerLojaData banner = new Gson().fromJson(response.getString("Object"), BannerLojaData.class);
                        if (banner != null)
                            initBanner(banner);
                    }catch (JSONException ex){ex.printStackTrace();}
                break;
            }
        }
    }

    /**
     * Failed requests leave the banner and field sections as they were.
     */
    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {

    }

    /**
     * Declared as an inner class so it can reach the fragment's activity field. The bottom
     * navigation belongs to the activity's layout, not the fragment's.
     */
    class ViewHolder{
        View firtView;

        View holderNoticia;
        View holderNextGames;
        View holderLastGames;
        View holderAudio;
        View holderTwitter;
        View holderStories;
        View holderPesquisa;
        View holderUserHeader;
        View holderQuiz;
        View holderQuizNovo;
        View holderCampo;

        RelativeLayout bannerLoja;
        ImageView bannerBackground;
        ImageView imgBanerLoja;
        TextView txtBanerLoja;
        Button btnCompartilhar;
        ScrollView scrollHome;

        View campo;
        TextView campoTittle;
        Button btnCampo;

        BottomNavigationView bottomNavigation;


        public ViewHolder(View view) {
            firtView = view.findViewById(R.id.firt_view);
            holderNoticia = view.findViewById(R.id.noticia_holder);
            holderNextGames = view.findViewById(R.id.next_game_holder);
            holderLastGames = view.findViewById(R.id.last_game_holder);
            holderAudio = view.findViewById(R.id.audio_holder);
            holderTwitter = view.findViewById(R.id.twitter_holder);
            holderStories = view.findViewById(R.id.stories_holder);
            holderPesquisa = view.findViewById(R.id.pesquisa_holder);
            holderUserHeader = view.findViewById(R.id.header_holder);
            holderQuiz = view.findViewById(R.id.quiz_holder);
            holderQuizNovo = view.findViewById(R.id.quiz_holder_novo);
            holderCampo = view.findViewById(R.id.campo_holder);
            bannerLoja = view.findViewById(R.id.view_banner_loja);
            bannerBackground = view.findViewById(R.id.img_banner_background);
            imgBanerLoja =  view.findViewById(R.id.img_banner_loja);
            txtBanerLoja = view.findViewById(R.id.txt_banner_loja);
            btnCompartilhar = view.findViewById(R.id.btn_compartilhar);
            scrollHome = view.findViewById(R.id.scroll_home);
            campo = view.findViewById(R.id.view_campinho);
            campoTittle = view.findViewById(R.id.txt_selecao);
            btnCampo = view.findViewById(R.id.btn_criar_campo);

            bottomNavigation = activity.findViewById(R.id.navgation);
        }
    }
}
