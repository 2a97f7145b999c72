package com.alvevan.spfcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import apiserver.StandIn;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fragments.HomeFragment;

import informations.UserInformation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.CONSTANTS;

/** The app starts from its launcher, as the README's start command runs it (AppDriver is the host). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void launcherChecksTheVersionThenSignUpOpensTheMainMenu() throws Exception {
        AppDriver host = new AppDriver();
        Activity login = host.launch();
        // the version check opened a session and gave the api version; with no stored user the
        // splash opened the login screen
        assertTrue(UserInformation.getSessionId() > 0);
        assertTrue(CONSTANTS.serverURL.endsWith("/api/v3/"));
        assertEquals(LoginActivity.class, login.getClass());

        for (String step : new String[] {"tap create_account", "tap create_account", "type login_nome Ana Lima",
                "type login_email ana@exemplo.com.br", "type login_password segredo1",
                "type login_password_confirm segredo1", "tap confirm_terms", "tap login_enter"}) {
            host.step(step);
            host.settle();
        }
        StartMenuActivity menu = (StartMenuActivity) host.top().activity();
        assertEquals(R.id.home, ((BottomNavigationView) menu.findViewById(R.id.navgation)).getSelectedItemId());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof HomeFragment);
        assertEquals("Ana Lima", ((TextView) menu.findViewById(R.id.txt_header_nome)).getText().toString());
    }
}
