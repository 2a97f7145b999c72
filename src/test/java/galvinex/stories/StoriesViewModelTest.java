package galvinex.stories;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import apiserver.StandIn;

import data.InstagramData;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.stories.StoriesRepository;

@RunWith(RobolectricTestRunner.class)
public class StoriesViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void storiesArriveWithTheirImages() {
        StoriesViewModel viewModel = new StoriesViewModel();
        viewModel.setmRepository(new StoriesRepository(StandIn.activity()));
        StandIn.until(() -> viewModel.stories().getValue() != null);
        List<InstagramData> stories = viewModel.stories().getValue();
        assertFalse(stories.isEmpty());
        for (InstagramData story : stories) {
            assertNotNull(story.getDisplay_url());
        }
    }
}
