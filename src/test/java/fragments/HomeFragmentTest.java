/*
 * Drives the start menu's home for a signed-in user against served content and checks each card.
 * The cards are the header's coins, notification bell and daily check-in; the shop banners,
 * lineup, news, next games and last results; and the audio, quiz, tweet, story and survey cards.
 * Each tap is checked by the screen or intent it starts, read back from Robolectric's shadow of
 * the activity. Every test signs in first with entrar, then waits for a text shown by the card
 * under test, because the cards fill in after setup. Tests that need other content start their own
 * server over an edited copy and stop it in finally.
 */
package fragments;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import apiserver.ApiServer;
import apiserver.StandIn;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.R;
import com.alvevan.spfcapp.StartMenuActivity;
import com.google.gson.Gson;

import data.DailyCheckinData;

import galvinex.dailycheckin.CheckinDailyViewModel;
import galvinex.user.UserViewModel;

import java.util.concurrent.atomic.AtomicBoolean;

import models.user.UserModel;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import repository.checkin.CheckinRepository;

import utils.SecurePreferences;

/** The home as the start menu shows it, for the signed-in seed user. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The start menu with the home, once the home shows text (the user's name, or another). */
    private static StartMenuActivity home(String text) {
        // setup() takes the activity through create, start and resume, but the home's cards fill
        // in afterwards, hence the wait on text.
        StartMenuActivity home = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
        waitFor(root(home), text);
        return home;
    }

    @Test
    public void headerShowsTheUserAndOpensNotificationsAndTheCheckin() {
        entrar();
        StartMenuActivity home = home("Torcedor Exemplo");
        assertNotNull(comTexto(home, "120 moedas"));

        home.findViewById(R.id.btn_header_notification).performClick();
        ShadowActivity.IntentForResult bell = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(com.alvevan.spfcapp.NotificationActivity.class.getName(), bell.intent.getComponent().getClassName());
        // The bell is started for a result, so it is taken from the for-result queue, which also
        // carries the request code.
        assertEquals(762, bell.requestCode);

        CheckinDailyViewModel checkins = new ViewModelProvider(home).get(CheckinDailyViewModel.class);
        // The check-in view model must hold its list before the header tap, because the data extra
        // read below is expected to carry the seven items asserted at the end.
        StandIn.until(() -> checkins.checkins().getValue() != null);
        home.findViewById(R.id.view_header_checkin).performClick();
        Intent checkin = abriu(home, com.alvevan.spfcapp.DailyCheckinActivity.class);
        // The check-in payload travels as a JSON string in the data extra and is read back with
        // Gson into the same DailyCheckinData class.
        DailyCheckinData data = new Gson().fromJson(checkin.getStringExtra("data"), DailyCheckinData.class);
        assertEquals("Check-in diário", data.getTitle());
        assertEquals(7, data.getItems().size());
    }

    @Test
    public void shopBannersOpenTheirTypesScreenOrLinkAndTheReloadShowsTheNext() {
        entrar();
        StartMenuActivity home = home("Nova camisa da temporada: saiba tudo");
        home.findViewById(R.id.view_banner_loja).performClick();
        Intent noticia = abriu(home, com.alvevan.spfcapp.NoticiaActivity.class);
        assertEquals(109, noticia.getIntExtra("id", 0));

        // the home again: the banner whose push was acknowledged is not shown any more
        aba(home, R.id.home);
        waitFor(root(home), "Ingressos para a semifinal");
        home.findViewById(R.id.view_banner_loja).performClick();
        Intent navegador = abriu(home, com.alvevan.spfcapp.NavegadorActivity.class);
        assertTrue(navegador.getStringExtra("link").endsWith("/content/paginas/ingressos.html"));

        // and picked again on the home, the home reloads its cards
        aba(home, R.id.home);
        waitFor(root(home), "Sócio torcedor compra antes");
        home.findViewById(R.id.view_banner_loja).performClick();
        // iniciada takes the next started intent without naming a class: this third banner leaves
        // the app through ACTION_VIEW, while the second stayed in NavegadorActivity with the same
        // page in its link extra.
        Intent link = iniciada(home);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("/content/paginas/ingressos.html"));
    }

    @Test
    public void lineupCardShowsTheFansLineupAndOpensTheBuilder() {
        entrar();
        StartMenuActivity home = home("Seleção da torcida");
        // 2 of the 3 votes for the most voted formation put the same goalkeeper in
        assertNotNull(comTexto(home, "67%"));
        home.findViewById(R.id.btn_criar_campo).performClick();
        Intent escalar = abriu(home, com.alvevan.spfcapp.EscalarTimeActivity.class);
        // The builder gets the lineup id, a formation code and the card's title as extras.
        assertEquals(1, escalar.getIntExtra("id", 0));
        assertEquals(9, escalar.getIntExtra("esquema", 0));
        assertEquals("Seleção da torcida", escalar.getStringExtra("tittle"));
    }

    @Test
    public void newsCarouselOpensAnArticleOrTheNewsCentre() {
        entrar();
        StartMenuActivity home = home("Aurora vence o clássico e assume a liderança");
        ViewPager banners = home.findViewById(R.id.pager_banner_imgs);
        // Child 0 is the first page the pager has built, and tapping its image opens article 101.
        banners.getChildAt(0).findViewById(R.id.img_adapterBanner).performClick();
        Intent noticia = abriu(home, com.alvevan.spfcapp.NoticiaActivity.class);
        assertEquals(101, noticia.getIntExtra("id", 0));

        home.findViewById(R.id.txt_ver_todos_noticia).performClick();
        abriu(home, com.alvevan.spfcapp.CentralNoticiasActivity.class);
    }

    @Test
    public void nextGamesShowTheMatchesAndOpenTicketsAndTheAgenda() {
        entrar();
        StartMenuActivity home = home("Semifinal - ida");
        ViewPager jogos = home.findViewById(R.id.pager_next_games);
        // Four upcoming games reach the home's pager, while the full agenda opened below holds
        // five items.
        assertEquals(4, jogos.getAdapter().getCount());
        View primeiro = jogos.getChildAt(0);
        assertNotNull(comTexto(primeiro, "Estádio Municipal da Aurora"));
        // broadcast on channels "3,7"
        assertEquals(2, ((ViewGroup) primeiro.findViewById(R.id.view_where_watch)).getChildCount());
        // The buy button leaves the app through ACTION_VIEW to the ticket page rather than opening
        // an in-app screen.
        primeiro.findViewById(R.id.btn_comprar).performClick();
        Intent compra = iniciada(home);
        assertEquals(Intent.ACTION_VIEW, compra.getAction());
        assertTrue(compra.getDataString().endsWith("/content/paginas/ingressos.html"));

        home.findViewById(R.id.btn_agenda_completa).performClick();
        // Both the pager and its adapter are awaited, because the agenda's view exists before its
        // games are bound.
        StandIn.until(() -> home.findViewById(R.id.pager_agenda) != null
                && ((ViewPager) home.findViewById(R.id.pager_agenda)).getAdapter() != null);
        assertEquals(5, ((ViewPager) home.findViewById(R.id.pager_agenda)).getAdapter().getCount());
    }

    @Test
    public void lastResultsOpenTheMatchHistory() {
        entrar();
        StartMenuActivity home = home("2 x 1");
        ((View) comTexto(home, "2 x 1").getParent().getParent()).performClick();
        Intent partida = abriu(home, com.alvevan.spfcapp.MatchHistoryActivity.class);
        assertEquals(191, partida.getIntExtra("id", 0));
    }

    @Test
    public void audioQuizTweetsStoriesAndSurveysCards() {
        entrar();
        StartMenuActivity home = home("Reapresentação do elenco nesta manhã no centro de treinamento.");
        waitFor(root(home), "Quem foi o melhor em campo contra o Real Cerrado?");

        // each card arrives with its own request
        StandIn.until(() -> home.findViewById(R.id.btn_audio_play) != null && home.findViewById(R.id.btn_quiz_play) != null
                && comTexto(home, "Ver mais") != null && home.findViewById(R.id.img_story) != null);
        home.findViewById(R.id.btn_audio_play).performClick();
        Intent audio = abriu(home, com.alvevan.spfcapp.PlaylistActivity.class);
        assertTrue(audio.getBooleanExtra("initFirt", false));

        home.findViewById(R.id.btn_quiz_play).performClick();
        Intent quiz = abriu(home, com.alvevan.spfcapp.QuizActivity.class);
        assertEquals(701, quiz.getIntExtra("id", 0));
        assertEquals("0/3", quiz.getStringExtra("quant"));

        View verMais = comTexto(home, "Ver mais");
        // Ver mais is a text inside the tweet card, so the loop climbs parents until it reaches
        // the bgTweet container, the view whose tap opens the timeline.
        while (verMais.getId() != R.id.bgTweet) {
            verMais = (View) verMais.getParent();
        }
        verMais.performClick();
        abriu(home, com.alvevan.spfcapp.TimelineActivity.class);

        home.findViewById(R.id.img_story).performClick();
        // The story opens a dialog rather than an activity, so the test waits for Robolectric's
        // latest dialog and looks inside it for the story image.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img_storie));
    }

    @Test
    public void quizCardSaysWhenEveryQuizIsAnswered() throws Exception {
        // With the quizzes array emptied, the card shows the all-answered message and its play
        // button is gone.
        ApiServer server = comConteudo(folder.getRoot(), c -> c.put("quizzes", new JSONArray()));
        try {
            entrar();
            StartMenuActivity home = home("Você respondeu todos os quizzes");
            assertEquals(View.GONE, home.findViewById(R.id.btn_quiz_play).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void coinsWonElsewhereReachTheStoredUser() {
        entrar();
        SecurePreferences prefs = MainActivity.prefs;
        // a check-in card adds its coins on the stand-in, as a quiz or a survey would
        AtomicBoolean aberto = new AtomicBoolean();
        // The check-in is sent straight through the repository, with the StandIn activity as
        // context. The AtomicBoolean lets the anonymous callback set a flag that a captured local
        // could not change. Only a success sets it, so the wait ends once the server has accepted
        // the check-in.
        new CheckinRepository(StandIn.activity()).setCheckIn(new CheckinRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(DailyCheckinData checkin) {
                aberto.set(true);
            }

            @Override
            public void onResponseMessage(String msg) {
            }

            @Override
            public void onResponseError(String msg) {
            }
        }, 1);
        StandIn.until(aberto::get);
        prefs.put("prts_getsaldo", "10");

        StartMenuActivity home = home("Torcedor Exemplo");
        // the balance (192) goes to a user model of the home's own
        UserViewModel saldo = new ViewModelProvider(home.getSupportFragmentManager().findFragmentByTag("HomeFragment"))
                .get(UserViewModel.class);
        StandIn.until(() -> saldo.getUserData().getValue() != null);
        // 130 is 10 above the 120 coins the header shows in the first test.
        assertEquals(130, saldo.getUserData().getValue().getMoedas());
        // The stored user is read back from secure preferences as JSON, showing the new count was
        // written to storage, not only displayed.
        UserModel stored = new Gson().fromJson(prefs.getString("prts:user:OIH@!*#$*!9198efkpfdanDQW2", ""), UserModel.class);
        assertEquals(130, stored.getMoedas());
    }

    @Test
    public void nextGamesTakeChannelsWithSpacesOrNone() throws Exception {
        ApiServer server = comConteudo(folder.getRoot(), c -> {
            JSONArray jogos = c.getJSONObject("jogos").getJSONArray("proximos");
            // The first game's channels have a space after the comma and must still give two
            // icons; the second game's empty string must give none.
            jogos.getJSONObject(0).put("idTransmissao", "3, 7");
            jogos.getJSONObject(1).put("idTransmissao", "");
        });
        try {
            entrar();
            StartMenuActivity home = home("Semifinal - ida");
            ViewPager jogos = home.findViewById(R.id.pager_next_games);
            assertEquals(2, ((ViewGroup) jogos.getChildAt(0).findViewById(R.id.view_where_watch)).getChildCount());
            assertEquals(0, ((ViewGroup) jogos.getChildAt(1).findViewById(R.id.view_where_watch)).getChildCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void surveysBoundAgainShowTheirAnswersOnce() {
        entrar();
        StartMenuActivity home = home("Quem foi o melhor em campo contra o Real Cerrado?");
        ViewGroup pesquisas = home.findViewById(R.id.last_pesquisa_pager);
        ((androidx.recyclerview.widget.RecyclerView) pesquisas).getAdapter().notifyDataSetChanged();
        later(() -> !pesquisas.isLayoutRequested());
        assertEquals(3, ((ViewGroup) pesquisas.getChildAt(0).findViewById(R.id.view_results_quiz)).getChildCount());
    }
}
