package galvinex.nextgames;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import apiserver.StandIn;

import data.PartidaData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import models.nextgames.NextGameModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.nextgames.NextGamesRepository;

@RunWith(RobolectricTestRunner.class)
public class NextGamesViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void homeShowsGamesStillToCome() {
        NextGamesViewModel viewModel = new NextGamesViewModel();
        viewModel.setmRepository(new NextGamesRepository(StandIn.activity()));
        StandIn.until(() -> viewModel.nextGames().getValue() != null);
        NextGameModel games = viewModel.nextGames().getValue();
        assertNotNull(games.getHide());
        assertFalse(games.getPartidaData().isEmpty());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        for (PartidaData game : games.getPartidaData()) {
            assertTrue(game.getDataHora().compareTo(now) > 0);
        }
    }
}
