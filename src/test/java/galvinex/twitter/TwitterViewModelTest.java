package galvinex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apiserver.StandIn;

import data.TweetResultData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.twitter.TwitterRepository;

@RunWith(RobolectricTestRunner.class)
public class TwitterViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void homeGetsTheOneLatestTweet() {
        TwitterViewModel viewModel = new TwitterViewModel();
        viewModel.setmRepository(new TwitterRepository(StandIn.activity(), 1));
        StandIn.until(() -> viewModel.tweets().getValue() != null);
        assertEquals(1, viewModel.tweets().getValue().size());
        TweetResultData tweet = viewModel.tweets().getValue().get(0);
        assertFalse(tweet.getText().isEmpty());
        assertTrue(Math.abs(System.currentTimeMillis() - tweet.getDate()) < 86400000L * 60);
    }
}
