package galvinex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import apiserver.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.user.UserRepository;

@RunWith(RobolectricTestRunner.class)
public class UserViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void userLoadForAnUnknownCallerLeadsToLogin() {
        Activity activity = StandIn.activity();
        UserViewModel home = new UserViewModel();
        home.setmRepository(new UserRepository(activity, StandIn.prefs(activity)));
        home.getUser();
        StandIn.until(() -> home.getError().getValue() != null);
        assertEquals(0, home.getError().getValue().getError());
        assertNull(home.getMessage().getValue());
    }
}
