package galvinex.dailycheckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import apiserver.StandIn;

import com.alvevan.spfcapp.MainActivity;

import data.DailyCheckinData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.checkin.CheckinRepository;

@RunWith(RobolectricTestRunner.class)
public class CheckinDailyViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void firstCardGivesItsCoinsOnceADay() {
        Activity activity = StandIn.activity();
        MainActivity.prefs = StandIn.prefs(activity);
        int moedas = StandIn.signIn(activity, MainActivity.prefs).getMoedas();
        CheckinDailyViewModel viewModel = new CheckinDailyViewModel();
        viewModel.setmRepository(new CheckinRepository(activity));

        viewModel.getCheckins();
        StandIn.until(() -> viewModel.checkins().getValue() != null);
        DailyCheckinData serie = viewModel.checkins().getValue();
        assertEquals(7, serie.getItens().length);
        assertTrue(serie.isHasCardToOpen());
        StandIn.until(() -> "1".equals(MainActivity.prefs.getString("prts_getcheckin", "")));

        int card = serie.getItens()[0].getId();
        viewModel.setCheckins(card);
        StandIn.until(() -> viewModel.checkins().getValue() != serie);
        assertEquals(200, viewModel.checkins().getValue().getStatus());
        int coins = serie.getItens()[0].getCoins();
        assertEquals(moedas + coins, standIn.server().usuario(StandIn.EMAIL).optInt("moedas"));

        viewModel.setCheckins(serie.getItens()[1].getId());
        StandIn.until(() -> viewModel.getMessage().getValue() != null);
        assertTrue(viewModel.getMessage().getValue().getMsg(), viewModel.getMessage().getValue().getMsg().contains("hoje"));
    }
}
