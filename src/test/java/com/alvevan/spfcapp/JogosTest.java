/*
 * Drives the games area (quizzes, surveys, guess rounds, the line-up, the ranking) through
 * Robolectric activities against the StandIn server, signing in before each test. Screens are
 * reached either by building an activity directly or by opening StartMenuActivity with a push
 * intent from abrir and push, and the tests then poll with StandIn.until and waitFor, because the
 * app's requests complete off the main thread. Coin changes are checked in two places: the saved
 * "prts_getsaldo" preference and the server's user record. Some tests start their own server on
 * edited copies of the data, or repoint CONSTANTS at another server, and stop it in a finally
 * block. Two tests synchronize on the server so that their taps happen before it answers.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.ApiServer;
import apiserver.StandIn;

import com.google.android.material.tabs.TabLayout;


import java.io.File;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import utils.CONSTANTS;
import utils.SecurePreferences;

/**
 * The games area driven as a user would, against the club API stand-in (a test sets its clock and
 * reads the coins it keeps), signed in as the seed user (120 coins).
 */
@RunWith(RobolectricTestRunner.class)
public class JogosTest {

    /**
     * Each test gets a fresh StandIn; its server() is kept in the field below.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Kept for reading the user's stored coins, for changing the server's clock and as the lock
     * the ranking tests hold.
     */
    private ApiServer server;
    private SecurePreferences prefs;

    /**
     * prefs is read only after entrar, so it holds whatever MainActivity.prefs is once the user
     * has signed in.
     */
    @Before
    public void signIn() {
        server = standIn.server();
        entrar();
        prefs = MainActivity.prefs;
    }

    @Test
    public void gamesTabShowsQuizSurveyAndGuessesAndOpensPushedOnes() {
        StartMenuActivity menu = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
        // The functions button switches the menu to the games tab, whose frame the games helper
        // waits for.
        menu.findViewById(R.id.functions).performClick();
        View frame = games(menu);
        waitFor(frame, "Quiz da história");
        waitFor(frame, "Quiz do elenco");
        TabLayout tabs = menu.findViewById(R.id.tab_games);
        // Tab 1 lists the surveys and tab 2 the guess round, as the texts awaited after each
        // selection show.
        tabs.getTabAt(1).select();
        waitFor(frame, "Quem foi o melhor em campo contra o Real Cerrado?");
        tabs.getTabAt(2).select();
        waitFor(frame, "Acerte os palpites e ganhe 10 moedas!");

        // Opening the menu from the push built for quiz 702 lands on that quiz directly, so the
        // category list is hidden.
        frame = games(abrir(StartMenuActivity.class, push(2, "idQuiz", 702)));
        waitFor(frame, "Quiz do elenco");
        assertEquals(View.GONE, frame.findViewById(R.id.view_categorias).getVisibility());
        // The push built for survey 803 opens on that survey's question.
        waitFor(games(abrir(StartMenuActivity.class, push(10, "idPesquisa", 803))), "Qual horário de jogo você prefere?");
    }

    @Test
    public void quizCardOpensTheQuizAfterTheAd() {
        StartMenuActivity menu = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
        menu.findViewById(R.id.functions).performClick();
        View frame = games(menu);
        // Tapping a quiz card shows its progress ("0/3", none answered yet) and hides the category
        // list.
        tap(frame.findViewById(R.id.view_categorias), "Quiz do elenco");
        assertEquals("0/3", texto(frame, R.id.txt_categoria_2_quiz));
        assertEquals(View.GONE, frame.findViewById(R.id.view_categorias).getVisibility());
        // view_next brings the list back, so the card has to be tapped again before play.
        frame.findViewById(R.id.view_next).performClick();
        assertEquals(View.VISIBLE, frame.findViewById(R.id.view_categorias).getVisibility());
        tap(frame.findViewById(R.id.view_categorias), "Quiz do elenco");
        frame.findViewById(R.id.btn_quiz_play).performClick();
        // abriu returns the intent the menu started; the quiz id and progress travel as extras.
        Intent quiz = abriu(menu, QuizActivity.class);
        assertEquals(702, quiz.getIntExtra("id", 0));
        assertEquals("0/3", quiz.getStringExtra("quant"));
    }

    @Test
    public void quizAnswersAreCheckedCoinsKeptAndTheLastOneEndsIt() {
        QuizActivity quiz = quiz(701);
        View root = quiz.findViewById(android.R.id.content);
        waitFor(root, "Em que ano o clube foi fundado?");
        assertEquals("1/3", texto(root, R.id.txt_quiz_number));
        tap(quiz.findViewById(R.id.view_quiz_options), "1921");
        // A right answer credits ten coins, so the saved balance goes from the seed's 120 to 130.
        StandIn.until(() -> "130".equals(prefs.getString("prts_getsaldo", "")));
        assertEquals("Você acertou", texto(root, R.id.txt_game_status));
        assertEquals("+10", texto(root, R.id.txt_game_coin));
        assertEquals("1 Acerto", texto(root, R.id.txt_quiz_number_acertos));

        quiz.findViewById(R.id.btn_next_quiz).performClick();
        waitFor(root, "Qual é o nome do estádio do clube?");
        assertEquals("2/3", texto(root, R.id.txt_quiz_number));
        // Idling the main looper 21 seconds lets the question's timer run out with no answer
        // given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("Tempo acabou!", texto(root, R.id.txt_game_status));

        quiz.findViewById(R.id.btn_next_quiz).performClick();
        waitFor(root, "Quantos títulos estaduais o clube conquistou?");
        // "8" is a wrong answer, and since this is the last question it also ends the quiz.
        tap(quiz.findViewById(R.id.view_quiz_options), "8");
        assertEquals("Você errou", texto(root, R.id.txt_game_status));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Parabéns! Você respondeu todas as perguntas deste Quiz!"));
        // The server holds 130: one right answer of ten coins, while the timed-out and wrong
        // answers add nothing.
        StandIn.until(() -> server.usuario(StandIn.EMAIL).optInt("moedas") == 130);

        // All three are answered (the second by its timeout): opening the quiz again closes it.
        QuizActivity again = quiz(701);
        StandIn.until(again::isFinishing);
        // and the home's quiz card offers the next quiz
        StartMenuActivity menu = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
        StandIn.until(() -> menu.findViewById(R.id.quiz_holder) != null);
        waitFor(menu.findViewById(R.id.quiz_holder), "Quiz do elenco");
    }

    @Test
    public void surveysTakeAVoteAnOpenAnswerAndSkipsUntilAllAreDone() {
        StartMenuActivity home = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
        // The regex accepts either decimal separator, since the percentage is formatted by the
        // default locale.
        StandIn.until(() -> home.findViewById(R.id.pesquisa_holder) != null
                && texts(home.findViewById(R.id.pesquisa_holder)).stream().anyMatch(t -> t.matches("45[.,]93%")));
        View frame = games(abrir(StartMenuActivity.class, push(3, "idPush", 1)));
        tap(frame, "Diego Lima");
        // 412 + this vote of 898: the bars count the stored votes, on the home too.
        assertTrue(texts(frame).stream().anyMatch(t -> t.matches("45[.,]99%")));
        // A vote credits five coins: 120 becomes 125.
        StandIn.until(() -> "125".equals(prefs.getString("prts_getsaldo", "")));
        // Switching to the games tab and back to home makes the home card show the updated share.
        home.findViewById(R.id.functions).performClick();
        home.findViewById(R.id.home).performClick();
        StandIn.until(() -> home.findViewById(R.id.pesquisa_holder) != null
                && texts(home.findViewById(R.id.pesquisa_holder)).stream().anyMatch(t -> t.matches("45[.,]99%")));
        // Three skips move through the surveys to the open-answer one.
        frame.findViewById(R.id.view_next).performClick();
        waitFor(frame, "O que você achou da nova camisa?");
        frame.findViewById(R.id.view_next).performClick();
        waitFor(frame, "Qual horário de jogo você prefere?");
        frame.findViewById(R.id.view_next).performClick();
        waitFor(frame, "O que você gostaria de ver no aplicativo?");
        // Sending with an empty answer sets an error on the field instead of sending.
        frame.findViewById(R.id.btn_enviar).performClick();
        EditText answer = frame.findViewById(R.id.edt_answer);
        assertEquals("Escreva sua resposta antes de enviar!", answer.getError().toString());
        answer.setText("Mais vídeos dos treinos");
        frame.findViewById(R.id.btn_enviar).performClick();
        assertEquals(View.VISIBLE, frame.findViewById(R.id.txt_resposta_enviada).getVisibility());
        // The open answer credits five more coins: 125 becomes 130.
        StandIn.until(() -> "130".equals(prefs.getString("prts_getsaldo", "")));
        frame.findViewById(R.id.view_next).performClick();
        // With every survey answered, the next skip shows the empty-state text.
        assertEquals("Todas as pesquisas foram respondidas", texto(frame, R.id.txt_sem_pesquisa));

        waitFor(games(abrir(StartMenuActivity.class, push(3, "idPush", 2))), "Você respondeu todas as pesquisas. Obrigado!");
    }

    @Test
    public void guessRoundIsAnsweredPageByPageOnce() {
        // Opening the guess round from its push shows the round's cover with its expiry line and
        // the "see all" button.
        View frame = games(abrir(StartMenuActivity.class, push(4, "idPush", 1)));
        waitFor(frame, "Acerte os palpites e ganhe 10 moedas!");
        assertTrue(texto(frame, R.id.txt_expiration).startsWith("DISPONÍVEL ATÉ"));
        assertEquals(View.VISIBLE, frame.findViewById(R.id.btn_ver_todos).getVisibility());
        // The first tap starts the round on page 1 of 3.
        frame.findViewById(R.id.btn_next).performClick();
        StandIn.until(() -> "1/3".equals(texto(frame, R.id.txt_quantidade)));
        ((EditText) frame.findViewById(R.id.edt_club_1)).setText("2");
        ((EditText) frame.findViewById(R.id.edt_club_2)).setText("1");
        // The score page is filled in, then the yes/no page gets its first option, and both times
        // the test moves on to the next page.
        frame.findViewById(R.id.txt_proxima).performClick();
        ((RadioGroup) frame.findViewById(R.id.radio_palpites)).getChildAt(0).performClick();
        frame.findViewById(R.id.txt_proxima).performClick();
        // On the last page the button turns into the finish action.
        assertEquals("Finalizar", texto(frame, R.id.btn_next));
        frame.findViewById(R.id.btn_next).performClick();
        // The player has not been picked yet, so finishing is refused with a toast.
        assertEquals("Responda todos os palpites", ShadowToast.getTextOfLatestToast());
        frame.findViewById(R.id.txt_jogador).performClick();
        // Athlete 8 of the picker is the one whose name the label then shows.
        pick(frame.findViewById(R.id.recycle_atletas), 8);
        assertEquals("Diego Lima", texto(frame, R.id.txt_jogador));
        frame.findViewById(R.id.btn_next).performClick();
        waitFor(frame, "Palpite enviado!\nBoa sorte!");

        // Reopening from a new push shows the sent guess for viewing, and the saved score comes
        // back as "2".
        View again = games(abrir(StartMenuActivity.class, push(4, "idPush", 2)));
        waitFor(again, "Ver Palpite");
        again.findViewById(R.id.btn_next).performClick();
        assertEquals("2", texto(again, R.id.edt_club_1));
    }

    @Test
    public void anExpiredRoundStaysClosed() {
        // The stand-in's days go back five: the open round's kick-off is three days past.
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-5)));
        View frame = games(abrir(StartMenuActivity.class, push(4, "idPush", 1)));
        waitFor(frame, "Acerte os palpites e ganhe 10 moedas!");
        // With the kick-off in the past, the button is dimmed to half alpha, and tapping it only
        // shows the expiry text without reaching page 1.
        assertEquals(0.5f, frame.findViewById(R.id.btn_next).getAlpha(), 0);
        frame.findViewById(R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, frame.findViewById(R.id.txt_expiration).getVisibility());
        assertFalse("1/3".equals(texto(frame, R.id.txt_quantidade)));
    }

    @Test
    public void pastRoundsArePagedAndOpenTheirAnswers() {
        PalpitesListActivity list = Robolectric.buildActivity(PalpitesListActivity.class).setup().get();
        View root = list.findViewById(android.R.id.content);
        RecyclerView rodadas = list.findViewById(R.id.recycker_palpites);
        StandIn.until(() -> rodadas.getAdapter() != null);
        // Scrolling to position 1 brings the second round into view, so its row can be tapped.
        rodadas.scrollToPosition(1);
        waitFor(root, "Copa Nacional - 3ª fase - volta");
        tap(root, "Acertos: 2");
        // Robolectric records the started intent without launching it, so the detail screen is
        // built from it by hand.
        Intent intent = shadowOf(list).getNextStartedActivity();
        PalpiteDetailActivity detail = Robolectric.buildActivity(PalpiteDetailActivity.class, intent).setup().get();
        root = detail.findViewById(android.R.id.content);
        waitFor(root, "Seu palpite: 2 x 1");
        waitFor(root, "Seu palpite: Sim");
        waitFor(root, "Resultado: Não");
        // Two hits of ten coins give +20, with one miss in three questions.
        assertEquals("+20 2 1 3", texto(root, R.id.txt_moedas) + " " + texto(root, R.id.txt_acertos) + " "
                + texto(root, R.id.txt_erros) + " " + texto(root, R.id.txt_total));

        // Without the round's extras the detail screen closes and shows the load error toast.
        assertTrue(Robolectric.buildActivity(PalpiteDetailActivity.class).setup().get().isFinishing());
        assertEquals("Erro ao carregar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineUpTakesElevenDifferentAthletesIsSavedOnceAndShared() {
        // The same intent serves both the share screen and the line-up screen below.
        Intent intent = new Intent(StandIn.activity(), EscalarTimeActivity.class)
                .putExtra("id", 1).putExtra("esquema", 9).putExtra("tittle", "Seleção da rodada");
        ShareCampoActivity share = Robolectric.buildActivity(ShareCampoActivity.class, intent).setup().get();
        // Sharing before any line-up is saved closes the screen with a toast.
        StandIn.until(share::isFinishing);
        assertEquals("Faça uma Escalação", ShadowToast.getTextOfLatestToast());

        EscalarTimeActivity escalar = Robolectric.buildActivity(EscalarTimeActivity.class, intent).setup().get();
        RecyclerView atletas = escalar.findViewById(R.id.recycle_atletas);
        StandIn.until(() -> atletas.getAdapter() != null);
        // Concluding with an empty field is refused with the eleven-players message.
        escalar.findViewById(R.id.btn_concluir).performClick();
        assertEquals(escalar.getString(R.string.selecione_11_jogadores), ShadowToast.getTextOfLatestToast());
        // Slot k takes athlete k, except slot 1, which takes athlete 0, who is already in slot 0.
        for (int slot = 0; slot < 11; slot++) {
            escalar(escalar, slot, slot == 1 ? 0 : slot);
        }
        // athlete 0 moved from slot 0 to slot 1: slot 0 is empty again, nothing is sent
        ShadowToast.reset();
        escalar.findViewById(R.id.btn_concluir).performClick();
        assertEquals(escalar.getString(R.string.selecione_11_jogadores), ShadowToast.getTextOfLatestToast());
        // Slots 1 and 0 get athletes 1 and 0, so eleven different athletes fill the eleven slots.
        escalar(escalar, 1, 1);
        escalar(escalar, 0, 0);
        ((RadioGroup) escalar.findViewById(R.id.radio_escalas)).getChildAt(11).performClick();
        escalar.findViewById(R.id.btn_concluir).performClick();
        String salvo = escalar.getString(R.string.escalao_cadastrado_com_sucesso);
        StandIn.until(() -> salvo.equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save the conclude button is disabled, which is what keeps the line-up
        // from being sent twice.
        assertFalse(escalar.findViewById(R.id.btn_concluir).isEnabled());

        // A fresh screen loads the saved line-up: a player's name in the field, scheme index 11
        // checked, and conclude still disabled.
        EscalarTimeActivity salva = Robolectric.buildActivity(EscalarTimeActivity.class, intent).setup().get();
        waitFor(salva.findViewById(R.id.frame_campo), "Vitor\nHugo");
        RadioGroup esquemas = salva.findViewById(R.id.radio_escalas);
        assertEquals(11, esquemas.indexOfChild(esquemas.findViewById(esquemas.getCheckedRadioButtonId())));
        assertFalse(salva.findViewById(R.id.btn_concluir).isEnabled());

        salva.findViewById(R.id.btn_compartilhar).performClick();
        // The share screen is built from the intent the line-up screen started, since Robolectric
        // only records it.
        intent = shadowOf(salva).getNextStartedActivity();
        share = Robolectric.buildActivity(ShareCampoActivity.class, intent).setup().get();
        View card = share.findViewById(R.id.share_holder);
        waitFor(card, "Diego\nLima");
        waitFor(card, "Torcedor Exemplo");
        share.findViewById(R.id.btn_criar_campo).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button starts a chooser wrapping an intent whose stream is the provider's URI
        // for the PNG, which is written non-empty under the cache's imageview folder.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri png = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.alvevan.spfcapp.provider/shared_images/image.png", png.toString());
        assertTrue(new File(share.getCacheDir(), "imageview/image.png").length() > 0);
    }

    @Test
    public void rankingIsComputedFromTheStoredScoresWithTheUsersRow() {
        QuizActivity quiz = quiz(702);
        waitFor(quiz.findViewById(android.R.id.content), "Qual é o número da camisa do atacante Diego Lima?");
        // "9" is the right answer, adding ten coins before the ranking is opened.
        tap(quiz.findViewById(R.id.view_quiz_options), "9");
        StandIn.until(() -> "130".equals(prefs.getString("prts_getsaldo", "")));

        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        View root = ranking.findViewById(android.R.id.content);
        waitFor(root, "Ana Paula");
        RecyclerView lista = ranking.findViewById(R.id.recycle_ranking);
        // Scrolling to position 4 pulls in the rest of the list, and the test waits until all
        // seven rows are there.
        lista.scrollToPosition(4);
        StandIn.until(() -> lista.getAdapter().getItemCount() == 7);
        // Geral: the seeded guesses of two past rounds (3 hits of 10 coins) and one right answer.
        assertEquals("5 Torcedor Exemplo 40", texto(root, R.id.txt_pos) + " " + texto(root, R.id.txt_nome) + " "
                + texto(root, R.id.txt_pontos));
        ((RadioGroup) ranking.findViewById(R.id.radioGroup_filters)).getChildAt(1).performClick();
        StandIn.until(() -> "10".equals(texto(root, R.id.txt_pontos)));
        assertEquals("6", texto(root, R.id.txt_pos));
    }

    @Test
    public void anAnsweredQuestionIsNotTimedOutWhenTheScreenComesBack() {
        // Same extras as the quiz helper, but the controller is kept so the lifecycle can be
        // driven.
        Intent intent = new Intent(StandIn.activity(), QuizActivity.class).putExtra("id", 701)
                .putExtra("tittle", "Quiz").putExtra("color", 0).putExtra("quant", "0/3").putExtra("acertos", 0);
        org.robolectric.android.controller.ActivityController<QuizActivity> tela = Robolectric.buildActivity(QuizActivity.class, intent).setup();
        View root = tela.get().findViewById(android.R.id.content);
        waitFor(root, "Em que ano o clube foi fundado?");
        tap(tela.get().findViewById(R.id.view_quiz_options), "1921");
        StandIn.until(() -> "130".equals(prefs.getString("prts_getsaldo", "")));
        // the player leaves the app and comes back
        tela.pause().stop().restart().resume();
        // The answer's result is still shown after the screen comes back.
        assertEquals("Você acertou", texto(root, R.id.txt_game_status));
        // Six seconds of idling then move on to the next question by themselves, instead of timing
        // out the question that was already answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(root, "Qual é o nome do estádio do clube?");
    }

    @Test
    public void eachQuestionIsTimedByItsOwnTime() throws Exception {
        // A server on a copy of the content in which the first quiz's second question has "tempo"
        // set to 5.
        ApiServer outro = comConteudo(Files.createTempDirectory("quiz").toFile(), c -> c.getJSONArray("quizzes")
                .getJSONObject(0).getJSONArray("perguntas").getJSONObject(1).put("tempo", 5));
        try {
            // Signing in again makes the app use the new server and a new session.
            entrar();
            QuizActivity quiz = quiz(701);
            View root = quiz.findViewById(android.R.id.content);
            waitFor(root, "Em que ano o clube foi fundado?");
            tap(quiz.findViewById(R.id.view_quiz_options), "1921");
            StandIn.until(() -> "130".equals(MainActivity.prefs.getString("prts_getsaldo", "")));
            quiz.findViewById(R.id.btn_next_quiz).performClick();
            waitFor(root, "Qual é o nome do estádio do clube?");
            // Six seconds are more than this question's five, whereas the earlier test needed 21
            // seconds for a question without the change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals("Tempo acabou!", texto(root, R.id.txt_game_status));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the extra server
            // running.
            outro.stop();
        }
    }

    @Test
    public void aGroupWithAnEmptyRankingShowsNoneOfTheGroupBefore() throws Exception {
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        View root = ranking.findViewById(android.R.id.content);
        waitFor(root, "Ana Paula");
        RecyclerView lista = ranking.findViewById(R.id.recycle_ranking);
        // Holding the server's lock keeps its own reply from arriving while the hand-made empty
        // reply is handled.
        synchronized (server) {
            ((RadioGroup) ranking.findViewById(R.id.radioGroup_filters)).getChildAt(1).performClick();
            // the group's ranking comes back with no rows (and no user row)
            ranking.CallHandler(1, new JSONObject().put("Status", 200)
                    .put("Object", new JSONObject().put("itens", new JSONArray())), true);
            // Running the queued main-thread work lets the adapter and the user row update before
            // the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, lista.getAdapter().getItemCount());
            assertEquals(View.GONE, ranking.findViewById(R.id.view_userTop).getVisibility());
        }
    }

    @Test
    public void aGroupTappedTwiceListsItsRankingOnce() {
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        RecyclerView lista = ranking.findViewById(R.id.recycle_ranking);
        waitFor(ranking.findViewById(android.R.id.content), "Ana Paula");
        synchronized (server) {
            // the second tap comes before the stand-in answers the first
            ((RadioGroup) ranking.findViewById(R.id.radioGroup_filters)).getChildAt(2).performClick();
            ((RadioGroup) ranking.findViewById(R.id.radioGroup_filters)).getChildAt(2).performClick();
        }
        // AsyncTask's shared pool is cast to ThreadPoolExecutor so its active task count can be
        // read.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quieto = {0};
        // The counter resets to 0 whenever a task is running and otherwise goes up by one; more
        // than 20 idle polls in a row count as settled.
        StandIn.until(() -> (quieto[0] = pool.getActiveCount() > 0 ? 0 : quieto[0] + 1) > 20);
        // The group's first row appears at position 0 once, not after a duplicate set.
        assertEquals("Fernanda Lima", texto(lista.findViewHolderForAdapterPosition(0).itemView, R.id.txt_nome_rank));
        lista.scrollToPosition(4);
        quieto[0] = 0;
        StandIn.until(() -> (quieto[0] = pool.getActiveCount() > 0 ? 0 : quieto[0] + 1) > 20);
        // Seven rows after paging, where two answers both added would have given more.
        assertEquals(7, lista.getAdapter().getItemCount());
    }

    /* ---------- helpers ---------- */

    /** The quiz screen as the quiz card opens it, at the start of the quiz. */
    private static QuizActivity quiz(int id) {
        // Starts at "0/3" with no right answers, as when the quiz card opens a new quiz.
        Intent intent = new Intent(StandIn.activity(), QuizActivity.class).putExtra("id", id)
                .putExtra("tittle", "Quiz").putExtra("color", 0).putExtra("quant", "0/3").putExtra("acertos", 0);
        return Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
    }

    /** Puts athlete n of the picker (in its order) in the 0-based slot. */
    private static void escalar(EscalarTimeActivity escalar, int slot, int n) {
        ViewGroup campo = escalar.findViewById(R.id.relative_campo);
        // Each slot's selector opens the athlete picker for that slot, and pick then chooses from
        // it.
        campo.getChildAt(slot).findViewById(R.id.btn_selector).performClick();
        pick(escalar.findViewById(R.id.recycle_atletas), n);
    }

    /** Taps athlete n of the picker. */
    private static void pick(RecyclerView atletas, int n) {
        StandIn.until(() -> atletas.getAdapter() != null);
        // The row has to be scrolled into view before it has a view holder that can be clicked.
        atletas.scrollToPosition(n);
        StandIn.until(() -> atletas.findViewHolderForAdapterPosition(n) != null);
        atletas.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.view_atleta_selector).performClick();
    }

    /** The games tab's frame, once the main menu shows it. */
    private static View games(StartMenuActivity menu) {
        // The frame is added to the menu later, so its lookup is polled until it exists.
        StandIn.until(() -> menu.findViewById(R.id.games_frame) != null);
        return menu.findViewById(R.id.games_frame);
    }

    /** A stand-in on copies of the data files, jogos.json changed by edicao, which the app talks to from now on. */
    private static ApiServer comJogos(Edicao edicao) throws Exception {
        // comDados copies the data into a temporary directory and applies edicao to jogos.json;
        // entrar then signs in on that server.
        ApiServer server = comDados(Files.createTempDirectory("jogos").toFile(), "jogos.json", edicao);
        entrar();
        return server;
    }

    @Test
    public void aRoundWithNoQuestionShowsTheErrorScreen() throws Exception {
        // The first round's question list is replaced with an empty array.
        ApiServer semPerguntas = comJogos(j -> j.getJSONObject("palpites").getJSONArray("rodadas").getJSONObject(0)
                .put("perguntas", new JSONArray()));
        try {
            View frame = games(abrir(StartMenuActivity.class, push(4, "idPush", 1)));
            waitFor(frame, "Nenhum palpite disponível no momento.");
        } finally {
            semPerguntas.stop();
        }
    }

    @Test
    public void theRoundLoadedAgainFromTheErrorScreenCanBePlayed() throws Exception {
        // a stand-in that does not know the session refuses the round
        ApiServer outro = new ApiServer(ApiServer.DATA_FILE);
        String endereco = CONSTANTS.serverAddress;
        // The old address is saved, and both CONSTANTS fields are pointed at the new server;
        // serverURL is always the address plus "api/".
        CONSTANTS.serverAddress = outro.start(0);
        CONSTANTS.serverURL = CONSTANTS.serverAddress + "api/";
        try {
            View frame = games(abrir(StartMenuActivity.class, push(4, "idPush", 1)));
            // The new server does not know the session, so the round fails and the retry button
            // appears.
            waitFor(frame, "Atualizar");
            // The addresses are restored before the retry, so the reload reaches the signed-in
            // server.
            CONSTANTS.serverAddress = endereco;
            CONSTANTS.serverURL = endereco + "api/";
            frame.findViewById(R.id.btn_next).performClick();
            waitFor(frame, "Acerte os palpites e ganhe 10 moedas!");
            // The reloaded round offers to take part and then opens on page 1 of 3.
            assertEquals("Participar", texto(frame, R.id.btn_next));
            frame.findViewById(R.id.btn_next).performClick();
            StandIn.until(() -> "1/3".equals(texto(frame, R.id.txt_quantidade)));
        } finally {
            outro.stop();
        }
    }

    @Test
    public void quizListKeepsItsPlaceWhenTheNextPageComes() throws Exception {
        // ten quizzes, one a page
        ApiServer muitos = comConteudo(Files.createTempDirectory("quiz").toFile(), c -> {
            JSONArray quizzes = c.getJSONArray("quizzes");
            // Eight copies of the first quiz, ids 711 to 718, each with its own title.
            for (int id = 711; id < 719; id++) {
                quizzes.put(new JSONObject(quizzes.getJSONObject(0).toString()).put("id", id).put("titulo", "Quiz " + id));
            }
        });
        try {
            entrar();
            StartMenuActivity menu = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
            menu.findViewById(R.id.functions).performClick();
            RecyclerView lista = games(menu).findViewById(R.id.view_categorias);
            waitFor(lista, "Quiz do elenco");
            // the pages asked while the end of the list shows have come
            StandIn.until(() -> lista.getAdapter().getItemCount() < 10
                    && lista.findViewHolderForAdapterPosition(lista.getAdapter().getItemCount() - 1) == null);
            int antes = lista.getAdapter().getItemCount();
            // Scrolling to the last loaded row asks for the next page.
            lista.scrollToPosition(antes - 1);
            StandIn.until(() -> lista.getAdapter().getItemCount() > antes);
            // The first visible position stays above 0, so the list keeps its place instead of
            // jumping back to the top when the page arrives.
            StandIn.until(() -> ((LinearLayoutManager) lista.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        } finally {
            muitos.stop();
        }
    }
}
