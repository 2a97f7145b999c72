/*
 * Drives the daily check-in screen under Robolectric against the StandIn server that the rule
 * starts for each test. The check-in JSON is either fetched by a home view model or built by hand,
 * and it reaches the screen as the "data" extra. The tests then check the card rows, the reveal of
 * today's card, the coins the server credits, a second opening with already-claimed data, the
 * release countdown and the redeem button. open sets the activity up and then reports window
 * focus; the countdown test does the same steps by hand.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.StandIn;

import com.google.gson.Gson;

import galvinex.dailycheckin.CheckinDailyViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import repository.checkin.CheckinRepository;

import utils.AdMobController;

@RunWith(RobolectricTestRunner.class)
public class DailyCheckinActivityTest {

    /**
     * Each test gets a fresh StandIn; its server() is where the user's stored coins are read back
     * after a card is opened.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** The screen as the home card opens it, with the check-in data as JSON under "data". */
    private static DailyCheckinActivity open(String data) {
        // The JSON string goes in unchanged as the "data" extra, which is the only input the
        // screen gets here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyCheckinActivity.class).putExtra("data", data);
        // setup() runs create, start and resume, and windowFocusChanged(true) then delivers focus,
        // so anything the screen does on focus has already run when the activity is returned.
        return Robolectric.buildActivity(DailyCheckinActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    @Test
    public void releasedCardOpensAfterTheAdAndGivesItsCoins() {
        // entrar signs in the seed user; its coin count is kept so the server's balance can be
        // compared after the card is claimed.
        int moedas = entrar().getMoedas();
        // the home's check-in state, handed over as the home card does
        CheckinDailyViewModel home = new CheckinDailyViewModel();
        // The view model needs its repository before getCheckins is called; StandIn.activity()
        // supplies the context.
        home.setmRepository(new CheckinRepository(StandIn.activity()));
        home.getCheckins();
        // getCheckins answers asynchronously, so the test polls the LiveData until it holds a
        // value before serializing it.
        StandIn.until(() -> home.checkins().getValue() != null);
        // Gson turns the loaded value back into JSON for the screen, and this same string is
        // reused below to reproduce the home's stale data.
        String data = new Gson().toJson(home.checkins().getValue());

        DailyCheckinActivity daily = open(data);
        assertEquals("Check-in diário", texto(daily.findViewById(R.id.cl_container), R.id.txt_titulo));
        // Seven cards in all: three in the top row and four in the bottom one.
        assertEquals(3, ((ViewGroup) daily.findViewById(R.id.ll_topCards)).getChildCount());
        assertEquals(4, ((ViewGroup) daily.findViewById(R.id.ll_bottomCards)).getChildCount());
        ViewGroup overlay = daily.findViewById(R.id.ll_new_card);
        assertEquals("+10", texto(overlay, R.id.txt_coins));
        // the first tap only loads the interstitial; the second shows it and the stand-in closes it
        AdMobController.mInterstitialAd = null;
        // Records the text of each view added to show_moedas; the listener is attached before the
        // taps so the coin label is caught as it appears.
        List<String> shown = new ArrayList<>();
        ((ViewGroup) daily.findViewById(R.id.show_moedas)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                shown.add(((TextView) child).getText().toString());
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        View card = overlay.findViewById(R.id.ll_gradient);
        card.performClick();
        card.performClick();
        // the flip and zoom run on the animation clock
        later(() -> !shown.isEmpty());
        // A single label means the two taps produced one reveal worth ten coins.
        assertEquals("[+10 moedas]", shown.toString());
        // The balance is read from the server, not the screen: ten more than at sign-in.
        assertEquals(moedas + 10, standIn.server().usuario(StandIn.EMAIL).optInt("moedas"));
        // Seven cards minus the one just opened gives six remaining.
        assertEquals("6 Cards \nRestantes!", texto(daily.findViewById(R.id.cl_container), R.id.card_count));

        // the same card again, from the home's old data: refused, the reveal goes away
        DailyCheckinActivity again = open(data);
        ViewGroup stale = again.findViewById(R.id.ll_new_card);
        stale.getChildAt(0).findViewById(R.id.ll_gradient).performClick();
        // The refusal comes back from the server, so the test waits until the overlay's card is
        // removed.
        StandIn.until(() -> stale.getChildCount() == 0);
        assertEquals("Você já abriu o card de hoje. Volte amanhã!", ShadowToast.getTextOfLatestToast());
        // The refused claim leaves the server's balance at the sign-in count plus the first ten.
        assertEquals(moedas + 10, standIn.server().usuario(StandIn.EMAIL).optInt("moedas"));
    }

    @Test
    public void countdownAndRedeemButtonFollowTheCards() {
        StringBuilder items = new StringBuilder();
        // Items 2 to 7 are owned, each written with a leading comma so it can follow item 1
        // directly in the array.
        for (int id = 2; id <= 7; id++) {
            items.append(",{\"id\":").append(id).append(",\"owned\":true}");
        }
        // a card released in exactly 24 hours, drawn again should the second turn meanwhile
        ActivityController<DailyCheckinActivity> controller = Robolectric.buildActivity(DailyCheckinActivity.class).setup();
        long now;
        do {
            // Truncating to whole seconds matches the second-precision release format; for example
            // 12:00:00.750 becomes 12:00:00.000, so the release is exactly 24 hours later.
            now = System.currentTimeMillis() / 1000 * 1000;
            String release = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now + 24 * 3600 * 1000L));
            // The intent is replaced on the already set-up activity, and the focus change on the
            // next line makes the screen read it.
            controller.get().setIntent(new Intent().putExtra("data", "{\"title\":\"Check-in\",\"itens\":[{\"id\":1,\"release\":\""
                    + release + "\",\"block\":true}" + items + "]}"));
            controller.windowFocusChanged(true);
        } while (System.currentTimeMillis() / 1000 * 1000 != now);
        assertEquals("Libera em \n24H 0M", texto(controller.get().findViewById(R.id.ll_topCards), R.id.time));

        // all seven owned: the redeem button shows (its tap does nothing) until the set is completed
        String all = "{\"id\":1,\"owned\":true}" + items;
        // All seven cards are owned, but "completed" is 0, so the redeem button is shown.
        DailyCheckinActivity daily = open("{\"title\":\"Check-in\",\"completed\":0,\"itens\":[" + all + "]}");
        View resgatar = daily.findViewById(R.id.btn_resgatar);
        assertEquals(View.VISIBLE, resgatar.getVisibility());
        resgatar.performClick();
        // The tap on the redeem button leaves the activity open.
        assertFalse(daily.isFinishing());
        // The same seven owned cards with "completed" set to 1 hide the button and show the
        // completed label instead.
        daily = open("{\"title\":\"Check-in\",\"completed\":1,\"itens\":[" + all + "]}");
        assertEquals(View.GONE, daily.findViewById(R.id.btn_resgatar).getVisibility());
        assertEquals("Check-in completo!", texto(daily.findViewById(R.id.cl_lock), R.id.card_count));
    }

    @Test
    public void aLockedCardWithNoReleaseDateOpens() {
        StringBuilder items = new StringBuilder();
        for (int id = 2; id <= 7; id++) {
            items.append(",{\"id\":").append(id).append(",\"owned\":true}");
        }
        // Item 1 has an empty "release" and no "block" flag, while items 2 to 7 are owned; the
        // screen must stay open and put that one card in the overlay.
        DailyCheckinActivity daily = open("{\"title\":\"Check-in\",\"itens\":[{\"id\":1,\"release\":\"\"}" + items + "]}");
        assertFalse(daily.isFinishing());
        assertEquals(1, ((ViewGroup) daily.findViewById(R.id.ll_new_card)).getChildCount());
    }
}
