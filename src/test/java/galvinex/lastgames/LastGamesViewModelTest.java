package galvinex.lastgames;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import apiserver.StandIn;

import data.PartidaData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.lastgames.LastGamesRepository;

@RunWith(RobolectricTestRunner.class)
public class LastGamesViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void lastResultsArePlayedGamesWithScores() {
        LastGamesViewModel viewModel = new LastGamesViewModel();
        viewModel.setmRepository(new LastGamesRepository(StandIn.activity()));
        StandIn.until(() -> viewModel.lastGames().getValue() != null);
        List<PartidaData> games = viewModel.lastGames().getValue();
        assertFalse(games.isEmpty());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        for (PartidaData game : games) {
            assertTrue(game.getDataHora().compareTo(now) < 0);
            assertNotNull(game.getGols1());
            assertNotNull(game.getGols2());
        }
    }
}
