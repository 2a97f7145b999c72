package galvinex.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import apiserver.StandIn;

import data.VideosData;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.videos.CategoriaVideoRepository;
import repository.videos.VideosRepository;

@RunWith(RobolectricTestRunner.class)
public class VideosViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    private Activity activity;

    @Before
    public void setUp() {
        activity = StandIn.activity();
    }

    @Test
    public void videoHomeCarriesTheCategoriesOnItsFirstVideo() {
        VideosViewModel viewModel = new VideosViewModel();
        viewModel.setmRepository(new VideosRepository(activity));
        viewModel.videos();
        viewModel.getVideos(activity);
        StandIn.until(() -> viewModel.videos().getValue() != null);
        ArrayList<VideosData> videos = viewModel.videos().getValue();
        assertFalse(videos.get(0).getCategorias().isEmpty());
        assertFalse(videos.get(0).getEmbed().isEmpty());
    }

    @Test
    public void categoryPagesCarryTheirPagingAndEndInNoVideos() {
        CategoriaVideoViewModel viewModel = new CategoriaVideoViewModel();
        viewModel.setmRepository(new CategoriaVideoRepository(activity));
        viewModel.videos();
        viewModel.getVideos("1", "2", activity);
        StandIn.until(() -> viewModel.videos().getValue() != null);
        ArrayList<VideosData> videos = viewModel.videos().getValue();
        for (VideosData video : videos) {
            assertEquals(2, video.getCat());
        }
        assertFalse(videos.get(0).getLimit() < videos.size() || videos.get(0).getMargin() == 0);

        viewModel.getVideos("99", "2", activity);
        StandIn.until(() -> viewModel.getError().getValue() != null);
        assertEquals(1, viewModel.getError().getValue().getError());
    }
}
