/*
 * Drives the launch checks. SplashActivity asks the server for a version status and then opens
 * UpdateAppActivity, login or the main menu. It also passes push extras on to StartMenuActivity,
 * which opens the screen or tab for each push type. setVersao on the StandIn server picks the
 * status, message and link, and entrar stores a signed-in user. Each step follows the Intent the
 * previous activity started, usually building the next screen from it with abrir.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import apiserver.ApiServer;
import apiserver.StandIn;

import fragments.AgendaFragment;
import fragments.GamesFragment;
import fragments.HomeFragment;
import fragments.VideosFragment;

import informations.UserInformation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import utils.CONSTANTS;
import utils.UTILS;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * This link is sent with the 425 and 403 statuses, and the update screen opens it as the data
     * of the Intent it starts.
     */
    private static final String URL = "https://loja.exemplo.com.br/app";

    @Rule
    public StandIn standIn = new StandIn();

    /** 425: the update screen offers the link; "Continuar" goes on once, the stored user to home. */
    @Test
    public void suggestedUpdateGoesOnToTheHomeTab() {
        entrar();
        standIn.server().setVersao(425, "Há uma nova versão do app", URL);
        UpdateAppActivity tela = abrir(UpdateAppActivity.class, abriu(abrir(SplashActivity.class, null), UpdateAppActivity.class));
        assertEquals("Há uma nova versão do app", texto(tela, R.id.splash_update));
        clicar(tela, R.id.splash_atualizar);
        assertEquals(URL, iniciada(tela).getDataString());
        assertEquals("Continuar", texto(tela, R.id.splash_try_again));
        // "Continuar" starts the splash again. With a stored user, that second splash goes on to
        // the menu, which lands on the home tab.
        clicar(tela, R.id.splash_try_again);
        Intent splash = abriu(tela, SplashActivity.class);
        StartMenuActivity menu = abrir(StartMenuActivity.class, abriu(abrir(SplashActivity.class, splash), StartMenuActivity.class));
        assertTrue(topo(menu) instanceof HomeFragment);
    }

    /** 403 only offers the download; 666 and an unknown status show the message. */
    @Test
    public void blockedVersionsAndServerMessages() {
        standIn.server().setVersao(403, "Atualize o app para continuar", URL);
        UpdateAppActivity tela = abrir(UpdateAppActivity.class, iniciada(abrir(SplashActivity.class, null)));
        // Under 403 the only button reads "Baixar" and opens the link instead of going on.
        assertEquals("Baixar", texto(tela, R.id.splash_try_again));
        clicar(tela, R.id.splash_try_again);
        assertEquals(URL, iniciada(tela).getDataString());

        for (int status : new int[] {666, 500}) {
            standIn.server().setVersao(status, "Aplicativo em manutenção", "");
            Intent update = iniciada(abrir(SplashActivity.class, null));
            // 666 is passed on as the status extra, but an unknown status such as 500 arrives as
            // 0; both show the server's message.
            assertEquals(status == 666 ? 666 : 0, update.getIntExtra("status", 0));
            tela = abrir(UpdateAppActivity.class, update);
            assertEquals("Aplicativo em manutenção", texto(tela, R.id.splash_update));
            clicar(tela, R.id.splash_try_again);
            // Under either status, the retry button starts no screen while the status is
            // unchanged.
            assertNull(shadowOf(tela).getNextStartedActivity());
        }
        // "Tentar novamente" checks the version again (43), and 200 goes back to the splash
        standIn.server().setVersao(200, "", "");
        // tela is the screen left by the loop's last pass, under 500. With 200 now set, its retry
        // goes back to the splash.
        clicar(tela, R.id.splash_try_again);
        abriu(tela, SplashActivity.class);
    }

    /** Offline the retry panel shows; Retry checks again; no stored user opens login. */
    @Test
    public void offlineRetryChecksAgain() throws Exception {
        // Stopping the rule's server makes the version request fail, which brings up the retry
        // panel.
        standIn.stop();
        SplashActivity splash = abrir(SplashActivity.class, null);
        StandIn.until(() -> splash.findViewById(R.id.content_retry).getVisibility() == View.VISIBLE);
        // A new ApiServer is started, and its returned address with "api/" appended becomes
        // serverURL before Retry is clicked.
        ApiServer server = new ApiServer(ApiServer.DATA_FILE);
        CONSTANTS.serverURL = server.start(0) + "api/";
        clicar(splash, R.id.retry);
        // The panel hides as soon as Retry is clicked, without waiting for the reply.
        assertEquals(View.GONE, splash.findViewById(R.id.content_retry).getVisibility());
        abriu(splash, LoginActivity.class);
        server.stop();
    }

    /** A push opens its type's screen through the menu, id from its key (int or text) or "v"; 93 marks it read. */
    @Test
    public void pushOpensTheScreenOfItsType() {
        entrar();
        // Each row lists a type, then an optional id key, id and target, then the extra name under
        // which the target screen must get the id. A two-column row has only a target, and type 99
        // with null expects the menu to finish.
        Object[][] pushes = {{1, "id", 101, NoticiaActivity.class, "id"}, {2, "idQuiz", 701, GamesFragment.class},
                {3, GamesFragment.class}, {4, GamesFragment.class}, {5, "idPlayer", 501, PerfilAtletaActivity.class, "id"},
                {6, SocioTorcedorActivity.class}, {7, AgendaFragment.class}, {8, "escalacao", 3, EscalarTimeActivity.class, "esquema"},
                {9, LojaActivity.class}, {10, "idPesquisa", 801, GamesFragment.class}, {11, "id", 402, PlayerActivity.class, "id"},
                {12, "idJogo", 191, MatchHistoryActivity.class, "id"}, {13, "idProduto", 7, ItemLojaActivity.class, "id"},
                {14, ConfigurationActivity.class}, {15, RankingActivity.class}, {16, "idAgenda", 201, AgendaFragment.class},
                {17, HomeFragment.class}, {18, "idAreaVideos", 2, VideosFragment.class}, {19, "idVideo", 903, VideoActivity.class},
                {99, null}};
        for (Object[] push : pushes) {
            int t = (int) push[0];
            // Type 12 sends its id under "v", yet pushBundle must hold it as idJogo. Types without
            // an id send 0 under "v".
            String chave = t == 12 ? "v" : push.length > 2 ? (String) push[1] : "v";
            Object id = push.length > 2 ? push[2] : 0;
            Bundle launch = new Bundle();
            // Even types send every value as an int and odd types as text, so both forms of the
            // push extras are covered.
            if (t % 2 == 0) {
                launch.putInt("t", t);
                launch.putInt("idPush", 1000 + t);
                launch.putInt(chave, (int) id);
            } else {
                launch.putString("t", "" + t);
                launch.putString("idPush", "" + (1000 + t));
                launch.putString(chave, "" + id);
            }
            Intent intent = abriu(abrir(SplashActivity.class, new Intent().putExtras(launch)), StartMenuActivity.class);
            if (push.length > 2) {
                // Whichever form was sent, the id must come back as an int in the pushBundle extra
                // that the splash passes to the menu.
                assertEquals(id, intent.getBundleExtra("pushBundle").getInt((String) push[1]));
            }
            StartMenuActivity menu = abrir(StartMenuActivity.class, intent);
            Class<?> tela = (Class<?>) push[push.length > 2 ? 3 : 1];
            if (tela == null) {
                assertTrue(menu.isFinishing());
            } else if (!android.app.Activity.class.isAssignableFrom(tela)) {
                assertEquals(tela, topo(menu).getClass());
            } else if (push.length == 5) {
                assertEquals(id, abriu(menu, tela).getIntExtra((String) push[4], 0));
            } else {
                abriu(menu, tela);
            }
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(1, lida(i));
        }
    }

    /** A restart checks the version again (43); a stored session end is reported (90). */
    @Test
    public void restartChecksAgainAndTheSessionEndIsReported() {
        MainActivity.instance = null;
        entrar();
        ActivityController<StartMenuActivity> menu = Robolectric.buildActivity(StartMenuActivity.class).setup();
        // The session id is taken before the restart so that the final request can ask about this
        // session.
        int sessao = UserInformation.getSessionId();
        // the app goes to the background: the system tells the Application
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        standIn.server().setVersao(666, "Aplicativo em manutenção", "");
        // After the UI_HIDDEN trim, stopping and restarting the menu makes it check the version
        // again. With 666 set, the menu opens the update screen with the message and finishes.
        menu.pause().stop().restart();
        assertEquals("Aplicativo em manutenção", abriu(menu.get(), UpdateAppActivity.class).getStringExtra("msg"));
        assertTrue(menu.get().isFinishing());

        // With the app marked as not running and status 200 set, a new splash runs the launch
        // path. Afterwards the server answers request 90 for the old session id with "Sessão não
        // encontrada."
        UTILS.setAppRunning(false);
        standIn.server().setVersao(200, "", "");
        abrir(SplashActivity.class, null);
        assertEquals("Sessão não encontrada.", pedir(90, "sId", sessao).optString("msg"));
    }
}
