package galvinex.noticia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import apiserver.StandIn;

import com.google.gson.Gson;

import data.BannerData;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.MainRepository;
import repository.noticia.NoticiaRepository;
import utils.AsyncOperation;

@RunWith(RobolectricTestRunner.class)
public class NoticiaViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void homeNewsEndWithSeeAll() {
        NoticiaViewModel viewModel = new NoticiaViewModel();
        viewModel.setmRepository(new NoticiaRepository(StandIn.activity()));
        StandIn.until(() -> viewModel.noticia().getValue() != null);
        List<BannerData> news = viewModel.noticia().getValue();
        assertFalse(news.get(0).isHasLast() || news.get(0).getTitulo().isEmpty());
        assertTrue(news.get(news.size() - 1).isHasLast());
    }

    /** The news centre asks for its pages itself, as here. */
    private static List<BannerData> page(Activity activity, int page) throws JSONException {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("page", page);
        new AsyncOperation(activity, 124, 0, new MainRepository() {
            @Override
            public void onSucces(int opId, int code, JSONObject response) {
                reply.set(response);
            }
        }).execute(params);
        StandIn.until(() -> reply.get() != null);
        return Arrays.asList(new Gson().fromJson(reply.get().getJSONObject("Object").getString("itens"), BannerData[].class));
    }

    @Test
    public void secondPageOfNewsContinuesTheFirst() throws JSONException {
        Activity activity = StandIn.activity();
        List<BannerData> first = page(activity, 1);
        List<BannerData> second = page(activity, 2);
        assertFalse(second.isEmpty());
        for (BannerData item : second) {
            assertTrue(item.getData().compareTo(first.get(first.size() - 1).getData()) < 0);
        }
    }
}
