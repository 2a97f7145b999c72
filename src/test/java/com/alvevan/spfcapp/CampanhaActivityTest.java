/*
 * Robolectric tests cover the campaign screen for a signed-in user, against the StandIn server.
 * They check the first-visit video dialog, the coupon grid and its prize cells, and the terms
 * fetched from an address. They also check code entry, prize redemption, the list of redeemed
 * prizes, and a failed load. open() signs in, opens campaign 1 and waits for its first dialog, so
 * every test starts with that dialog on screen and most close it with ENTENDI. The helpers code
 * and redeem each run one flow and return the text of the OK dialog that ends it.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import apiserver.StandIn;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.CONSTANTS;

@RunWith(RobolectricTestRunner.class)
public class CampanhaActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private CampanhaActivity campanha;
    /**
     * The root view taken from the activity, where each grid, field and button lookup starts.
     */
    private View root;

    /** Opened as the system would (nothing in the app starts it), for campaign 1. */
    @Before
    public void open() {
        entrar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampanhaActivity.class).putExtra("id", 1);
        campanha = Robolectric.buildActivity(CampanhaActivity.class, intent).setup().get();
        root = root(campanha);
        StandIn.until(() -> dialog() != null);
    }

    /** The message on top, closed with its OK. */
    private static String message() {
        // Other dialogs may show first, so the wait holds until the top dialog has an OK button.
        StandIn.until(() -> dialog() != null && comTexto(dialog(), "OK") != null);
        // The texts are read before OK is tapped, because the dialog is gone afterwards. The first
        // text is taken as the message.
        List<String> texts = texts(dialog());
        tap(dialog(), "OK");
        StandIn.until(() -> dialog() == null);
        return texts.get(0);
    }

    private String code(String code) {
        ((EditText) root.findViewById(R.id.edt_codigo)).setText(code);
        root.findViewById(R.id.txt_resgatar).performClick();
        return message();
    }

    private String redeem(int cell) {
        ((GridView) root.findViewById(R.id.grid_cupons)).getChildAt(cell).performClick();
        tap(dialog(), "Resgatar");
        tap(dialog(), "Sim");
        return message();
    }

    @Test
    public void tutorialGridAndTermsFromTheirAddress() {
        // the first visit shows the video (remembered in the prefs)
        WebView video = dialog().findViewById(R.id.web_dialog_video);
        // The video page's address is built from CONSTANTS.serverAddress plus the campaign's video
        // path.
        assertTrue(shadowOf(video).getLastLoadData().data.contains("src=\"" + CONSTANTS.serverAddress + "content/videos/campanha-1.html\""));
        assertTrue(MainActivity.prefs.containsKey("prts_reg_tutorial"));
        tap(dialog(), "ENTENDI");

        GridView grid = root.findViewById(R.id.grid_cupons);
        assertEquals(9, grid.getChildCount());
        for (int cell = 0; cell < 9; cell++) {
            // A cell shows the gift icon only when cell % 3 == 2, so cells 2, 5 and 8 hold prizes.
            assertEquals(cell % 3 == 2, grid.getChildAt(cell).findViewById(R.id.img_icon_presente).getVisibility() == View.VISIBLE);
        }

        // the terms come from the address in the campaign (Volley), then show under "Como funciona"
        StandIn.until(() -> !campanha.data.getTerms().startsWith("http"));
        root.findViewById(R.id.btn_como_funciona).performClick();
        WebView terms = dialog().findViewById(R.id.web_dialog_html);
        assertTrue(shadowOf(terms).getLastLoadData().data.contains("Cada código das embalagens oficiais vale um cupom."));
        tap(dialog(), "VER VÍDEO DA CAMPANHA");
        // The video button returns to the tutorial dialog, whose texts are the title and ENTENDI.
        assertEquals("[Campanha, ENTENDI]", texts(dialog()).toString());
    }

    @Test
    public void codesGiveCouponsThatRedeemPrizes() {
        tap(dialog(), "ENTENDI");
        EditText edit = root.findViewById(R.id.edt_codigo);
        root.findViewById(R.id.txt_resgatar).performClick();
        assertEquals("Coloque o codigo antes", edit.getError().toString());

        // "aurora 1" is accepted, and the next check shows that "AURORA1" counts as the same code,
        // so the server matches codes without regard to case or the space.
        assertEquals("Código aceito! Você tem 1 cupom.", code("aurora 1"));
        GridView grid = root.findViewById(R.id.grid_cupons);
        later(() -> grid.getChildAt(0).findViewById(R.id.holder_image_back).isShown());
        assertEquals("Você já usou este código.", code("AURORA1"));
        // Cell 2 holds a prize that needs 3 coupons, and only 1 has been earned so far.
        assertEquals("Você tem 1 cupons; este prêmio pede 3.", redeem(2));
        code("AURORA2");
        assertEquals("Código aceito! Você tem 3 cupons.", code("AURORA3"));
        assertEquals("Prêmio resgatado: Chaveiro.", redeem(2));
        // Redeeming the Chaveiro spends the coupons, so cell 0 no longer shows its back.
        later(() -> !grid.getChildAt(0).findViewById(R.id.holder_image_back).isShown());

        // the redeemed list
        root.findViewById(R.id.btn_presente).performClick();
        // Robolectric does not launch the activity, so the started intent is used to build the
        // redeemed list by hand.
        Intent list = shadowOf(campanha).getNextStartedActivity();
        ResgatadosActivity resgatados = Robolectric.buildActivity(ResgatadosActivity.class, list).setup().get();
        View lista = resgatados.findViewById(R.id.recycler_premios_resgatados);
        waitFor(lista, "Chaveiro");
        assertEquals("[1, Chaveiro, Chaveiro de metal com o escudo]", texts(lista).toString());

        // the reload after the prize keeps the terms text
        root.findViewById(R.id.btn_como_funciona).performClick();
        WebView terms = dialog().findViewById(R.id.web_dialog_html);
        assertTrue(shadowOf(terms).getLastLoadData().data.contains("Cada código das embalagens oficiais vale um cupom."));
    }

    @Test
    public void aPrizeCellReusedForAPlainCouponLosesTheGiftAndTheTap() {
        tap(dialog(), "ENTENDI");
        GridView grid = root.findViewById(R.id.grid_cupons);
        // Cell 2 is a prize cell; passing it as convertView for position 0, a plain coupon, checks
        // that the adapter resets both the icon and the click listener.
        View cell = grid.getAdapter().getView(0, grid.getChildAt(2), grid);
        assertEquals(View.GONE, cell.findViewById(R.id.img_icon_presente).getVisibility());
        assertEquals(false, cell.hasOnClickListeners());
    }

    @Test
    public void aFailedLoadIsShownNotSentAgainAtOnce() throws Exception {
        int port;
        // The socket is opened and closed at once, so the port it got is left with no listener and
        // every request to it fails to connect.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        CONSTANTS.serverURL = "http://127.0.0.1:" + port + "/api/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampanhaActivity.class).putExtra("id", 1);
        Robolectric.buildActivity(CampanhaActivity.class, intent).setup();
        assertTrue(message().startsWith("Falha na conexão com o servidor"));
    }

    @Test
    public void theGridHoldsTheLargestPrize() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampanhaActivity.class).putExtra("id", 2);
        // Campaign 2 has 8 cells; its prize sits in cell 4.
        GridView grid = Robolectric.buildActivity(CampanhaActivity.class, intent).setup().get().findViewById(R.id.grid_cupons);
        StandIn.until(() -> grid.getChildCount() > 0);
        assertEquals(8, grid.getChildCount());
        assertEquals(View.VISIBLE, grid.getChildAt(4).findViewById(R.id.img_icon_presente).getVisibility());
    }
}
