/*
 * Covers the videos tab and its category grids, from the menu down to VideoActivity, together with
 * the view models and repositories behind them. categoria opens a category's fragment through its
 * header text, grade waits until the grid holds a given number of videos with its first row bound,
 * and carregou waits until the WebView has loaded a video's embed page. Paging is driven by
 * scrolling the NestedScrollView to its bottom. Some tests call onSucces directly with a JSON
 * reply built in the test to check parsing, and tests that move CONSTANTS.serverURL or start
 * another ApiServer restore or stop it afterwards.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.ApiServer;
import apiserver.StandIn;

import data.VideosData;

import fragments.CategoriaVideoFragment;

import galvinex.user.UserViewModel;
import galvinex.videos.CategoriaVideoViewModel;
import galvinex.videos.VideosViewModel;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import repository.user.UserRepository;
import repository.videos.CategoriaVideoRepository;
import repository.videos.VideosRepository;

import utils.CONSTANTS;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Opens the grid of the category with this title from the videos tab. */
    private static View categoria(StartMenuActivity menu, String titulo) {
        View tab = menu.findViewById(R.id.framelayout);
        // A header reads the title followed by two spaces and >, e.g. Gols  >; clicking it adds
        // the grid fragment under the tag CategoriaVideoFragment.
        waitFor(tab, titulo + "  >").performClick();
        StandIn.until(() -> {
            Fragment grid = menu.getSupportFragmentManager().findFragmentByTag("CategoriaVideoFragment");
            // Both the fragment and its view must exist before the view is returned.
            return grid != null && grid.getView() != null;
        });
        return menu.getSupportFragmentManager().findFragmentByTag("CategoriaVideoFragment").getView();
    }

    private static RecyclerView grade(View categoria, int videos) {
        RecyclerView grade = categoria.findViewById(R.id.list_videos);
        // Requiring a bound view holder at position 0 lets callers click rows as soon as this
        // returns.
        StandIn.until(() -> grade.getAdapter() != null && grade.getAdapter().getItemCount() == videos
                && grade.findViewHolderForAdapterPosition(0) != null);
        return grade;
    }

    private static void carregou(VideoActivity video, int id) {
        // The embed URL is serverAddress plus content/videos/<id>.html, e.g. id 901 gives
        // content/videos/901.html; the activity must still be open once it loads.
        String embed = CONSTANTS.serverAddress + "content/videos/" + id + ".html";
        StandIn.until(() -> embed.equals(shadowOf((WebView) video.findViewById(R.id.web_view)).getLastLoadedUrl()));
        assertFalse(video.isFinishing());
    }

    @Test
    public void pushedVideoAndVideosTabOpenTheirVideos() {
        StartMenuActivity menu = menu(push(19, "idVideo", 901));
        carregou(aberta(VideoActivity.class), 901);

        aba(menu, R.id.videos);
        StandIn.until(() -> texts(menu.findViewById(R.id.framelayout)).containsAll(
                Arrays.asList("Recomendados", "Gols  >", "Bastidores  >", "Exclusivo para sócios  >")));
        View categoria = categoria(menu, "Gols");
        assertEquals("Gols", texto(categoria, R.id.categoria));
        grade(categoria, 12);
        // The end of the scroll asks for the next page.
        NestedScrollView scroll = categoria.findViewById(R.id.scroll);
        // Content height minus viewport height is the bottom offset; reaching it must take the
        // grid from 12 to 14 videos.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        RecyclerView grade = grade(categoria, 14);

        // The row at position 1 of the Gols grid opens video 904.
        grade.findViewHolderForAdapterPosition(1).itemView.performClick();
        carregou(aberta(VideoActivity.class), 904);
    }

    @Test
    public void exclusiveVideosStayClosedToNonMembers() throws Exception {
        StartMenuActivity menu = menu(push(19, "idVideo", 903));
        VideoActivity exclusivo = aberta(VideoActivity.class);
        // For a non-member, exclusive video 903 must make VideoActivity finish, and its grid row
        // must start nothing.
        StandIn.until(exclusivo::isFinishing);

        aba(menu, R.id.videos);
        RecyclerView grade = grade(categoria(menu, "Exclusivo para sócios"), 2);
        grade.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Once the user is a member, the same push opens the video.
        ApiServer servidor = standIn.server();
        // The member is added on the server and then fetched through UserViewModel; once the
        // server marks socioTorcedor as 1, a new VideoActivity built from the same intent must
        // load 903.
        servidor.addSocio("123.456.789-09");
        UserViewModel socio = new UserViewModel();
        socio.setmRepository(new UserRepository(menu, MainActivity.prefs));
        socio.getSocio("123.456.789-09");
        StandIn.until(() -> servidor.usuario(StandIn.EMAIL).optInt("socioTorcedor") == 1);
        carregou(Robolectric.buildActivity(VideoActivity.class, exclusivo.getIntent()).setup().get(), 903);
    }

    @Test
    public void aCategoryThatCannotLoadOffersTheRetry() {
        StartMenuActivity menu = menu(null);
        // The working URL is kept so it can be put back before the retry.
        String servidor = CONSTANTS.serverURL;
        aba(menu, R.id.videos);
        waitFor(menu.findViewById(R.id.framelayout), "Gols  >");
        // Nothing answers on this port.
        CONSTANTS.serverURL = "http://127.0.0.1:1/api/";
        View categoria = categoria(menu, "Gols");
        View tentar = categoria.findViewById(R.id.try_again);
        StandIn.until(() -> tentar.getVisibility() == View.VISIBLE);
        // The failure shows try_again with a connection message; after the URL is restored,
        // refresh must load the 12 videos and hide try_again.
        assertTrue(texto(categoria, R.id.msg_erro).startsWith("Falha na conexão"));

        CONSTANTS.serverURL = servidor;
        categoria.findViewById(R.id.refresh).performClick();
        grade(categoria, 12);
        assertEquals(View.GONE, tentar.getVisibility());
    }

    @Test
    public void aCategoryClearedWhileItsPageLoadsKeepsTheReplyOnItsOldList() {
        Activity activity = StandIn.activity();
        CategoriaVideoViewModel grade = new CategoriaVideoViewModel();
        grade.setmRepository(new CategoriaVideoRepository(activity));
        // The LiveData is taken before the request and cleared while it runs; the reply of 12
        // videos must still land in this old object.
        LiveData<ArrayList<VideosData>> antiga = grade.videos();
        grade.getVideos("1", "1", activity);
        grade.clearLiveData();
        StandIn.until(() -> antiga.getValue() != null);
        assertEquals(12, antiga.getValue().size());
    }

    @Test
    public void aCategoryPageWithItsPagingInsideObjectKeepsIt() throws JSONException {
        Activity activity = StandIn.activity();
        CategoriaVideoRepository repository = new CategoriaVideoRepository(activity);
        CategoriaVideoViewModel grade = new CategoriaVideoViewModel();
        grade.setmRepository(repository);
        grade.videos();
        grade.getVideos("1", "1", activity);
        // A reply with limit and margin inside Object must carry them onto the parsed items, here
        // margin 4 and limit 12 on the first item.
        repository.onSucces(0, 200, new JSONObject().put("Status", 200).put("Object", new JSONObject()
                .put("itens", new JSONArray().put(new JSONObject().put("id", 1))).put("limit", 12).put("margin", 4)));
        assertEquals(4, grade.videos().getValue().get(0).getMargin());
        assertEquals(12, grade.videos().getValue().get(0).getLimit());
    }

    @Test
    public void aListingWithCategoriesAndNoVideosSaysThereAreNone() throws JSONException {
        Activity activity = StandIn.activity();
        VideosRepository repository = new VideosRepository(activity);
        VideosViewModel aba = new VideosViewModel();
        aba.setmRepository(repository);
        aba.videos();
        aba.getVideos(activity);
        // Categories with an empty itens array must set the error message to
        // sem_videos_no_momento.
        repository.onSucces(0, 200, new JSONObject().put("Status", 200).put("Object", new JSONObject()
                .put("categories", new JSONArray().put(new JSONObject().put("id", 1).put("titulo", "Gols")))
                .put("itens", new JSONArray())));
        assertEquals(activity.getString(R.string.sem_videos_no_momento), aba.getError().getValue().getMsg());
    }

    @Test
    public void aCategoryMadeAgainByTheSystemShowsItsVideos() {
        entrar();
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The fragment is added under the tag grid so it can be found again in the recreated host.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CategoriaVideoFragment("1", "Gols", false), "grid").commitNow();
        // as after a rotation: the fragment is made again from its saved state
        host.recreate();
        View categoria = host.get().getSupportFragmentManager().findFragmentByTag("grid").getView();
        assertEquals("Gols", texto(categoria, R.id.categoria));
        grade(categoria, 12);
    }

    @Test
    public void aPageAskedTwiceStillLeadsToTheNextOne() throws Exception {
        // 28 goals: pages of 12, 12 and 4
        ApiServer server = comConteudo(Files.createTempDirectory("videos").toFile(), c -> {
            // Copies the first video 14 times with ids 950 to 963; together with the 14 goals
            // already there this makes 28.
            JSONArray itens = c.getJSONObject("videos").getJSONArray("itens");
            for (int id = 950; id < 964; id++) {
                itens.put(new JSONObject(itens.getJSONObject(0).toString()).put("id", id).put("titulo", "Gol " + id));
            }
        });
        try {
            StartMenuActivity menu = menu(null);
            aba(menu, R.id.videos);
            View categoria = categoria(menu, "Gols");
            grade(categoria, 12);
            NestedScrollView scroll = categoria.findViewById(R.id.scroll);
            // the bottom reached twice before the page comes
            int fim = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
            // Reaching the bottom, leaving it and reaching it again before the reply must not stop
            // paging: the grid must still reach 24 and then 28.
            scroll.scrollTo(0, fim);
            scroll.scrollTo(0, fim - 1);
            scroll.scrollTo(0, fim);
            grade(categoria, 24);
            // Waiting for the page progress to hide means the second page is done before the third
            // one is asked for.
            StandIn.until(() -> categoria.findViewById(R.id.progress_page).getVisibility() == View.GONE);
            scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
            grade(categoria, 28);
        } finally {
            // Stops the extra server even when an assertion fails.
            server.stop();
        }
    }
}
