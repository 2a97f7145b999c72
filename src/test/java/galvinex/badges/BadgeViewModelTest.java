package galvinex.badges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import apiserver.StandIn;

import data.BadgeData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.badges.BadgeRepository;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void badgesComePageByPageUntilAnEmptyPage() {
        Activity activity = StandIn.activity();
        StandIn.signIn(activity, StandIn.prefs(activity));
        BadgeViewModel viewModel = new BadgeViewModel();
        viewModel.setmRepository(new BadgeRepository(activity));
        StandIn.until(() -> viewModel.getBadges().getValue() != null);
        List<BadgeData> first = viewModel.getBadges().getValue();
        assertEquals(1, first.get(0).getOwned());
        Set<Integer> ids = new HashSet<>();
        first.forEach(badge -> ids.add(badge.getId()));

        viewModel.getBadges(2);
        StandIn.until(() -> viewModel.getBadges().getValue() != first);
        List<BadgeData> second = viewModel.getBadges().getValue();
        assertFalse(second.isEmpty());
        second.forEach(badge -> assertFalse(ids.contains(badge.getId())));

        viewModel.getBadges(3);
        StandIn.until(() -> viewModel.getBadges().getValue() != second);
        assertNull(viewModel.getBadges().getValue());
    }
}
