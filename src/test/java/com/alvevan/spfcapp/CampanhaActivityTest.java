package com.alvevan.spfcapp;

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
    private View root;

    /** Opened as the system would (nothing in the app starts it), for campaign 1. */
    @Before
    public void open() {
        StandIn.signIn(StandIn.activity(), StandIn.prefs(StandIn.activity()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampanhaActivity.class).putExtra("id", 1);
        campanha = Robolectric.buildActivity(CampanhaActivity.class, intent).setup().get();
        root = Tela.root(campanha);
        StandIn.until(() -> Tela.dialog() != null);
    }

    /** The message on top, closed with its OK. */
    private static String message() {
        StandIn.until(() -> Tela.dialog() != null && Tela.find(Tela.dialog(), "OK") != null);
        List<String> texts = Tela.texts(Tela.dialog());
        Tela.tap(Tela.dialog(), "OK");
        StandIn.until(() -> Tela.dialog() == null);
        return texts.get(0);
    }

    private String code(String code) {
        ((EditText) root.findViewById(R.id.edt_codigo)).setText(code);
        root.findViewById(R.id.txt_resgatar).performClick();
        return message();
    }

    private String redeem(int cell) {
        ((GridView) root.findViewById(R.id.grid_cupons)).getChildAt(cell).performClick();
        Tela.tap(Tela.dialog(), "Resgatar");
        Tela.tap(Tela.dialog(), "Sim");
        return message();
    }

    @Test
    public void tutorialGridAndTermsFromTheirAddress() {
        // the first visit shows the video (remembered in the prefs)
        WebView video = Tela.dialog().findViewById(R.id.web_dialog_video);
        assertTrue(shadowOf(video).getLastLoadData().data.contains("src=\"" + CONSTANTS.serverAddress + "content/videos/campanha-1.html\""));
        assertTrue(MainActivity.prefs.containsKey("prts_reg_tutorial"));
        Tela.tap(Tela.dialog(), "ENTENDI");

        GridView grid = root.findViewById(R.id.grid_cupons);
        assertEquals(9, grid.getChildCount());
        for (int cell = 0; cell < 9; cell++) {
            assertEquals(cell % 3 == 2, grid.getChildAt(cell).findViewById(R.id.img_icon_presente).getVisibility() == View.VISIBLE);
        }

        // the terms come from the address in the campaign (Volley), then show under "Como funciona"
        StandIn.until(() -> !campanha.data.getTerms().startsWith("http"));
        root.findViewById(R.id.btn_como_funciona).performClick();
        WebView terms = Tela.dialog().findViewById(R.id.web_dialog_html);
        assertTrue(shadowOf(terms).getLastLoadData().data.contains("Cada código das embalagens oficiais vale um cupom."));
        Tela.tap(Tela.dialog(), "VER VÍDEO DA CAMPANHA");
        assertEquals("[Campanha, ENTENDI]", Tela.texts(Tela.dialog()).toString());
    }

    @Test
    public void codesGiveCouponsThatRedeemPrizes() {
        Tela.tap(Tela.dialog(), "ENTENDI");
        EditText edit = root.findViewById(R.id.edt_codigo);
        root.findViewById(R.id.txt_resgatar).performClick();
        assertEquals("Coloque o codigo antes", edit.getError().toString());

        assertEquals("Código aceito! Você tem 1 cupom.", code("aurora 1"));
        GridView grid = root.findViewById(R.id.grid_cupons);
        Tela.later(() -> grid.getChildAt(0).findViewById(R.id.holder_image_back).isShown());
        assertEquals("Você já usou este código.", code("AURORA1"));
        assertEquals("Você tem 1 cupons; este prêmio pede 3.", redeem(2));
        code("AURORA2");
        assertEquals("Código aceito! Você tem 3 cupons.", code("AURORA3"));
        assertEquals("Prêmio resgatado: Chaveiro.", redeem(2));
        Tela.later(() -> !grid.getChildAt(0).findViewById(R.id.holder_image_back).isShown());

        // the redeemed list
        root.findViewById(R.id.btn_presente).performClick();
        Intent list = shadowOf(campanha).getNextStartedActivity();
        ResgatadosActivity resgatados = Robolectric.buildActivity(ResgatadosActivity.class, list).setup().get();
        View lista = resgatados.findViewById(R.id.recycler_premios_resgatados);
        StandIn.until(() -> Tela.find(lista, "Chaveiro") != null);
        assertEquals("[1, Chaveiro, Chaveiro de metal com o escudo]", Tela.texts(lista).toString());

        // the reload after the prize keeps the terms text
        root.findViewById(R.id.btn_como_funciona).performClick();
        WebView terms = Tela.dialog().findViewById(R.id.web_dialog_html);
        assertTrue(shadowOf(terms).getLastLoadData().data.contains("Cada código das embalagens oficiais vale um cupom."));
    }
}
