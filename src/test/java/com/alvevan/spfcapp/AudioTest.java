/*
 * Robolectric tests drive the audio list, the player screen and MediaPlayerService against the
 * server held by the StandIn rule. setUp gives ShadowMediaPlayer each server audio's length and
 * points bindService at the binder of one service controller. The app's binding and the test's own
 * create and startCommand calls therefore reach the same service object. The helpers load the
 * list, tap a row to reach the player, and then play the system's part once the app asks to start
 * the service. Every wait polls with StandIn.until, so the assertions only run after the
 * asynchronous loads and playback changes have landed.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.ApiServer;
import apiserver.StandIn;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * Each test gets its own server from this rule, read through standIn.server(); setUp takes the
     * audio list and its lengths from it.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private Application app;
    /**
     * There is one controller per test, shared by the bind wiring in setUp and by sistema, which
     * creates and starts that same instance.
     */
    private ServiceController<MediaPlayerService> servico;

    @Before
    public void setUp() throws Exception {
        // MainActivity.instance is static and outlives a test in the same JVM. Clearing it keeps a
        // previous test's activity from being seen here.
        // whenTheQueueEndsAPlayStartsTheServiceAgain reads serviceBound through it.
        MainActivity.instance = null;
        app = RuntimeEnvironment.getApplication();
        // What a device's decoder would know of the stand-in's audios: how long each one is.
        for (Map.Entry<String, Integer> audio : standIn.server().audios().entrySet()) {
            // MediaInfo takes the length in milliseconds and a preparation delay of 0. An audio
            // registered with 200000 therefore shows as 03:20 and sets the seek bar max to 200000.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getKey()),
                    new ShadowMediaPlayer.MediaInfo(audio.getValue(), 0));
        }
        // The service the system creates when the app starts it, and whose binder bindService gets.
        servico = Robolectric.buildService(MediaPlayerService.class);
        // The binder is taken from the controller's instance before create() runs. sistema later
        // creates and starts that same object, so the service the app is bound to is the one that
        // plays.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                servico.get().onBind(null));
        // As on a device, unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** The audio list with both of its pages in. */
    private static PlaylistActivity lista() {
        // setup() runs the list through create, start and resume. The wait returns only once the
        // adapter holds all 7 items, so callers can use any position from 0 to 6.
        PlaylistActivity lista = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        RecyclerView recycler = lista.findViewById(R.id.recycler);
        StandIn.until(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 7);
        return lista;
    }

    private static PlayerActivity tocar(PlaylistActivity lista, int position) {
        RecyclerView recycler = lista.findViewById(R.id.recycler);
        // RecyclerView only creates view holders for rows it has laid out. Without the scroll,
        // findViewHolderForAdapterPosition stays null for an off-screen row such as position 6.
        recycler.scrollToPosition(position);
        StandIn.until(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        PlayerActivity player = aberta(PlayerActivity.class);
        // An empty title means the player has not yet loaded its audio. Returning earlier would
        // let tests read blank fields.
        StandIn.until(() -> !texto(player, R.id.text_tittle).isEmpty());
        return player;
    }

    /** Once the app has started the service, the system runs it (creating it the first time). */
    private void sistema(PlayerActivity player, boolean criar) {
        StandIn.until(() -> shadowOf(app).getNextStartedService() != null);
        (criar ? servico.create() : servico).startCommand(0, 1);
        status(player, R.string.tocando);
    }

    private static void status(PlayerActivity player, int status) {
        StandIn.until(() -> texto(player, R.id.text_player_status).equals(player.getString(status)));
    }

    /** Taps ±15 s: the bar and the time move by that much from where they were. */
    private static void pular(PlayerActivity player, int id, int segundos) {
        SeekBar bar = player.findViewById(R.id.seekbar);
        // The target is taken from the bar before the tap. Tracing
        // playerDrivesTheServiceThroughTheQueue, 0 goes to 15000, then 30000, then back to 15000.
        // The "00:%02d" check only fits targets under 60000 ms.
        int alvo = bar.getProgress() + segundos * 1000;
        clicar(player, id);
        StandIn.until(() -> bar.getProgress() == alvo);
        assertEquals(String.format("00:%02d", alvo / 1000), texto(player, R.id.txt_actual_temp));
    }

    private static boolean vermelho(PlayerActivity player, int id) {
        // PorterDuffColorFilter equality compares the colour and the mode. A view with no filter,
        // or with another tint, gives false.
        return new PorterDuffColorFilter(player.getColor(R.color.colorRedCard), PorterDuff.Mode.SRC_ATOP)
                .equals(((ImageView) player.findViewById(id)).getColorFilter());
    }

    @Test
    public void playlistShowsItsAudiosAndOpensThePlayer() {
        PlaylistActivity lista = lista();
        assertEquals("Podcast da Aurora #12 - A virada no clássico", texto(lista, R.id.txt_audio_tittle));
        PlayerActivity player = tocar(lista, 1);
        assertEquals("Narração: os gols contra o Real Cerrado", texto(player, R.id.text_tittle));
        // 03:20 is the 200000 ms length that setUp registered for this audio.
        assertEquals("03:20", texto(player, R.id.txt_total_temp));

        lista.findViewById(R.id.btn_audio_play).performClick();
        // The list's own play button opens the player with the id extra, here audio 402.
        assertEquals(402, aberta(PlayerActivity.class).getIntent().getIntExtra("id", 0));
        // The home's play button opens the list on its first audio right away.
        Robolectric.buildActivity(PlaylistActivity.class, new Intent().putExtra("initFirt", true)).setup();
        // The list only opens the player after its audios load, so the test waits until a started
        // activity is queued before reading its position extra.
        StandIn.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(0, aberta(PlayerActivity.class).getIntent().getIntExtra("position", -1));
    }

    @Test
    public void playerDrivesTheServiceThroughTheQueue() {
        PlaylistActivity lista = lista();
        PlayerActivity player = tocar(lista, 1);
        // The first tap makes the app request the service start, which sistema then carries out.
        clicar(player, R.id.img_action);
        sistema(player, true);
        assertEquals(200000, ((SeekBar) player.findViewById(R.id.seekbar)).getMax());
        clicar(player, R.id.img_action);
        status(player, R.string.pausado);
        clicar(player, R.id.img_action);
        status(player, R.string.tocando);

        // Two skips forward and one back leave the bar at 15 s: 0 to 15 to 30 to 15.
        pular(player, R.id.go15, 15);
        pular(player, R.id.go15, 15);
        pular(player, R.id.back15, -15);
        SeekBar bar = player.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener arrastar = shadowOf(bar).getOnSeekBarChangeListener();
        // The drag is replayed through the bar's own listener: start tracking, move to 50000, and
        // stop. The service seeks on stop, so the time shows 00:50.
        arrastar.onStartTrackingTouch(bar);
        bar.setProgress(50000);
        arrastar.onStopTrackingTouch(bar);
        StandIn.until(() -> texto(player, R.id.txt_actual_temp).equals("00:50"));

        clicar(player, R.id.img_next);
        StandIn.until(() -> texto(player, R.id.text_tittle).equals("Entrevista: Rafael Souza renova"));
        assertEquals("08:15", texto(player, R.id.txt_total_temp));
        clicar(player, R.id.img_previews);
        StandIn.until(() -> texto(player, R.id.txt_total_temp).equals("03:20"));

        clicar(player, R.id.img_shufle);
        clicar(player, R.id.img_repeat);
        clicar(player, R.id.img_mute);
        // No lyrics for this audio: the lyrics button does nothing.
        clicar(player, R.id.img_lyrics);
        // Twenty seconds of main-looper time let posted work and playback progress run before the
        // toggle tints are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(vermelho(player, R.id.img_shufle) && vermelho(player, R.id.img_repeat) && vermelho(player, R.id.img_mute));
        assertEquals(R.drawable.ic_mute_off, shadowOf(((ImageView) player.findViewById(R.id.img_mute)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, player.findViewById(R.id.view_lyrics).getVisibility());

        // A new player screen on the same audio takes up where it is and the service's settings;
        // on another audio it has the service play that one.
        PlayerActivity mesmo = tocar(lista, 1);
        status(mesmo, R.string.tocando);
        // Zero-padded mm:ss strings sort like the times they show, so this checks that at least 20
        // s have elapsed. That matches the 20 s idled above, counted from the restart that
        // img_previews gave.
        assertTrue(texto(mesmo, R.id.txt_actual_temp).compareTo("00:20") >= 0);
        assertEquals("03:20", texto(mesmo, R.id.txt_total_temp));
        assertTrue(vermelho(mesmo, R.id.img_shufle) && vermelho(mesmo, R.id.img_repeat));
        PlayerActivity outro = tocar(lista, 2);
        StandIn.until(() -> texto(outro, R.id.txt_total_temp).equals("08:15"));
        status(outro, R.string.tocando);
    }

    @Test
    public void aPushedAudioJoinsTheQueueAndPlaysFromItsPlace() {
        PlayerActivity primeiro = tocar(lista(), 0);
        clicar(primeiro, R.id.img_action);
        sistema(primeiro, true);
        // The push for audio 407 is handed to the menu while the first audio plays. The app reacts
        // by opening a new player on that audio.
        menu(push(11, "id", 407));
        PlayerActivity player = aberta(PlayerActivity.class);
        StandIn.until(() -> texto(player, R.id.text_tittle).equals("Canto da arquibancada")
                && texto(player, R.id.txt_total_temp).equals("01:55"));
        status(player, R.string.tocando);
        clicar(player, R.id.img_lyrics);
        assertEquals(View.VISIBLE, player.findViewById(R.id.view_lyrics).getVisibility());
        assertTrue(texto(player, R.id.txt_audio_lyrics).startsWith("Vamos, Aurora"));
    }

    @Test
    public void anAudioTheServerNoLongerHasClosesThePlayerWithItsMessage() {
        // Audio 499 is not among the server's audios, so the player must finish itself and show
        // the toast.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("id", 499)).setup().get();
        StandIn.until(player::isFinishing);
        assertEquals("Este áudio não está mais disponível.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whenTheQueueEndsAPlayStartsTheServiceAgain() {
        // Position 6 is the last of the 7 items, so no audio follows it in the queue.
        PlayerActivity player = tocar(lista(), 6);
        clicar(player, R.id.img_action);
        sistema(player, true);
        // 170 s of looper time lets this last audio play to its end. The service then stops, the
        // status returns to paused and the binding is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        status(player, R.string.pausado);
        assertFalse(MainActivity.instance.serviceBound);
        clicar(player, R.id.img_action);
        // The service object already exists from the first start, so only startCommand runs again.
        sistema(player, false);
        assertEquals("Hino oficial", texto(player, R.id.text_tittle));
    }

    @Test
    public void anEmptyPlaylistShowsNoAudio() throws Exception {
        TemporaryFolder pasta = new TemporaryFolder();
        pasta.create();
        // This test replaces the rule's content with a server built from a temporary folder whose
        // audio items array is empty.
        ApiServer server = comConteudo(pasta.getRoot(), c -> c.getJSONObject("audios").put("itens", new JSONArray()));
        try {
            PlaylistActivity lista = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
            RecyclerView recycler = lista.findViewById(R.id.recycler);
            StandIn.until(() -> recycler.getAdapter() != null);
            assertEquals(0, recycler.getAdapter().getItemCount());
        } finally {
            // Stopping the server and deleting the folder sit in finally, so a failed assertion
            // does not leave the server running.
            server.stop();
            pasta.delete();
        }
    }

    @Test
    public void skippingBackAtTheStartLeavesThePlayerPlaying() {
        PlayerActivity player = tocar(lista(), 1);
        clicar(player, R.id.img_action);
        sistema(player, true);
        // At the start the progress is near 0, and a skip of 15 s back would go below the bar's
        // range. The status is read at once, without waiting.
        clicar(player, R.id.back15);
        assertEquals(player.getString(R.string.tocando), texto(player, R.id.text_player_status));
    }

    @Test
    public void anAudioWithoutLyricsClosesThePreviousLyrics() {
        // Position 5 has lyrics. The previous audio, position 4, has none, so its view must close
        // and its text must be cleared.
        PlayerActivity player = tocar(lista(), 5);
        clicar(player, R.id.img_action);
        sistema(player, true);
        clicar(player, R.id.img_lyrics);
        assertEquals(View.VISIBLE, player.findViewById(R.id.view_lyrics).getVisibility());
        clicar(player, R.id.img_previews);
        StandIn.until(() -> texto(player, R.id.text_tittle).equals("Podcast da Aurora #10 - Mercado da bola"));
        assertEquals(View.GONE, player.findViewById(R.id.view_lyrics).getVisibility());
        assertEquals("", texto(player, R.id.txt_audio_lyrics));
    }

    @Test
    public void aPlayerOpenedOnThePausedAudioShowsItPaused() {
        PlaylistActivity lista = lista();
        PlayerActivity player = tocar(lista, 1);
        clicar(player, R.id.img_action);
        sistema(player, true);
        clicar(player, R.id.img_action);
        status(player, R.string.pausado);
        // A second player opened on the same paused audio must show paused, not the playing state.
        status(tocar(lista, 1), R.string.pausado);
    }

    @Test
    public void aListRecreatedWhileTheServiceIsBoundCanBeLeft() {
        ActivityController<PlaylistActivity> lista = Robolectric.buildActivity(PlaylistActivity.class).setup();
        RecyclerView recycler = lista.get().findViewById(R.id.recycler);
        StandIn.until(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 7);
        PlayerActivity player = tocar(lista.get(), 1);
        clicar(player, R.id.img_action);
        sistema(player, true);
        // Recreating the list while bound must still leave exactly one bound connection. The test
        // only passes if the later pause, stop and destroy finish without throwing.
        lista.recreate();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        lista.pause().stop().destroy();
    }
}
