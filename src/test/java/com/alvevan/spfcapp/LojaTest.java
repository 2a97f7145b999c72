/*
 * Exercises the shop and item screens against the StandIn server: the listed groups and coins,
 * search, buying a file and a coupon item, refusals, and the rules dialog. Before each test,
 * openTheShop grants permissions, signs in with entrar and builds LojaActivity. The item helper
 * taps an entry and builds ItemLojaActivity from the Intent the shop started, so items are always
 * reached through the shop. The moedas helper reads the coin balance from the server's user
 * record, which makes each purchase's cost checkable.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import apiserver.StandIn;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LojaTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The controller is kept for the whole test so the shop can be paused and resumed after a
     * purchase to make it show fresh data.
     */
    private ActivityController<LojaActivity> loja;

    @Before
    public void openTheShop() {
        // The permissions are granted before the activity is built, so the screens' permission
        // checks already pass during the tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        entrar();
        loja = Robolectric.buildActivity(LojaActivity.class).setup();
        // Digitais is the last group header in the listing, so waiting for it means the whole list
        // is shown before a test reads or taps it.
        waitFor(root(loja.get()), "Digitais");
    }

    /** Taps the item in the shop and opens the item screen it starts. */
    private ItemLojaActivity item(String nome) {
        tap(root(loja.get()), nome);
        // Robolectric does not launch started activities on its own, so the Intent is taken from
        // the shadow and the item screen is built from it by hand.
        Intent intent = shadowOf(loja.get()).getNextStartedActivity();
        ItemLojaActivity item = Robolectric.buildActivity(ItemLojaActivity.class, intent).setup().get();
        waitFor(root(item), nome);
        return item;
    }

    private static void buy(ItemLojaActivity item) {
        // A purchase takes two taps: Resgatar on the item screen, then Confirmar in the dialog it
        // opens.
        tap(root(item), "Resgatar");
        tap(dialog(), "Confirmar");
    }

    private int moedas() {
        // optInt yields 0 when the user record has no moedas key.
        return standIn.server().usuario(StandIn.EMAIL).optInt("moedas");
    }

    @Test
    public void shopShowsItsGroupsTheCoinsAndSearches() {
        View root = root(loja.get());
        // The empty entry after moedas is the search box's text; in the second listing it holds
        // the query "caneca da".
        assertEquals("[Loja, 120, moedas, , Produtos oficiais, Camisa oficial 2024, 300 moedas, Caneca da Aurora, 80 moedas, "
                + "Experiências, Visita ao vestiário, Digitais, Papel de parede do estádio, 50 moedas]", texts(root).toString());
        ((EditText) root.findViewById(R.id.edt_search)).setText("caneca da");
        root.findViewById(R.id.img_search).performClick();
        // The search is done once Digitais disappears, which shows the filtered reply has replaced
        // the list before its texts are compared.
        StandIn.until(() -> comTexto(root, "Digitais") == null);
        assertEquals("[Loja, 120, moedas, caneca da, Produtos oficiais, Caneca da Aurora, 80 moedas]", texts(root).toString());
    }

    @Test
    public void boughtFileIsDownloadedAndOpened() {
        ItemLojaActivity item = item("Papel de parede do estádio");
        buy(item);
        waitFor(root(item), "Baixar arquivo");
        assertEquals("Compra realizada com sucesso!", ShadowToast.getTextOfLatestToast());
        // Starting from 120 coins, the 50-coin wallpaper leaves 70.
        assertEquals(70, moedas());

        tap(root(item), "Baixar arquivo");
        // The viewer intent is started only after the download finishes, so the completion toast
        // is read once that intent exists.
        later(() -> shadowOf(item).peekNextStartedActivity() != null);
        assertEquals("Download concluído", ShadowToast.getTextOfLatestToast());
        Intent open = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/png", open.getType());
        // The saved file must be 74 bytes long, which shows the downloaded bytes were written to
        // the opened path.
        assertEquals(74, new File(open.getData().getPath()).length());

        // back in the shop: the purchase under "Minhas compras", the coins left
        loja.pause().resume();
        // The purchases panel is polled, not checked at once, because the resumed shop's data
        // arrives asynchronously.
        StandIn.until(() -> loja.get().findViewById(R.id.view_minhas_compras).getVisibility() == View.VISIBLE);
        assertNotNull(comTexto(root(loja.get()), "70"));
        assertTrue(texts(loja.get().findViewById(R.id.recycle_minhas_compras)).contains("Papel de parede do estádio"));
    }

    @Test
    public void couponToCopyAndTheRules() {
        ItemLojaActivity item = item("Caneca da Aurora");
        tap(root(item), "Regulamento");
        StandIn.until(() -> dialog() != null);
        // The WebView in the rules dialog has the id img_storie_video, and its last loaded HTML
        // data holds the rules text.
        WebView rules = dialog().findViewById(R.id.img_storie_video);
        assertTrue(shadowOf(rules).getLastLoadData().data.contains("Retire a caneca na loja do estádio"));

        buy(item);
        StandIn.until(() -> root(item).findViewById(R.id.view_cupom).isShown());
        String cupom = texto(root(item), R.id.txt_cupom);
        // The code is AUR- followed by eight characters drawn from capital letters and the digits
        // 2 to 9. The code is passed as the failure message so a mismatch prints it.
        assertTrue(cupom, cupom.matches("AUR-[A-Z2-9]{8}"));
        assertTrue(texto(root(item), R.id.txt_expiration).matches("Expira em \\d\\d/\\d\\d/\\d{4}"));
        root(item).findViewById(R.id.txt_cupom).performClick();
        ClipboardManager clipboard = (ClipboardManager) item.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(cupom, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Cupom copiado", ShadowToast.getTextOfLatestToast());
        // Starting from 120 coins, the 80-coin mug leaves 40.
        assertEquals(40, moedas());
    }

    @Test
    public void shortCoinsAndMemberOnlyItemsAreRefused() {
        ItemLojaActivity item = item("Camisa oficial 2024");
        buy(item);
        // The refusal dialog must exist and also contain a desc view before its message is read.
        StandIn.until(() -> dialog() != null && dialog().findViewById(R.id.desc) != null);
        assertEquals("Moedas insuficientes: este item custa 300 moedas e você tem 120.", texto(dialog(), R.id.desc));
        // The balance stays at 120, below the 300 the shirt costs, so nothing was charged.
        assertEquals(120, moedas());

        // a member price alone: greyed for a user who is no member
        assertFalse(item("Visita ao vestiário").findViewById(R.id.btn_confirmar).isClickable());
    }

    @Test
    public void aFailedRulesRequestLeavesItsButtonWorking() {
        // The item is opened directly with id 99, without the shop, so that its rules request
        // fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemLojaActivity.class).putExtra("id", 99);
        ItemLojaActivity item = Robolectric.buildActivity(ItemLojaActivity.class, intent).setup().get();
        item.findViewById(R.id.btn_regulamento).performClick();
        // isOpeningRegulamenro is the screen's flag for a rules request in flight. After the
        // failure it must clear, or the second click would be ignored.
        StandIn.until(() -> !item.isOpeningRegulamenro);
        item.findViewById(R.id.btn_regulamento).performClick();
        // Every rules click is recorded by the server as an event with botao 90, so exactly two
        // events mean the second click sent its own request.
        StandIn.until(() -> standIn.server().eventos().stream().filter(e -> e.optInt("botao") == 90).count() == 2);
    }

    @Test
    public void ruleImagesWithAQueryPointAtTheServer() {
        ItemLojaActivity item = item("Camisa oficial 2024");
        tap(root(item), "Regulamento");
        StandIn.until(() -> dialog() != null);
        WebView rules = dialog().findViewById(R.id.img_storie_video);
        // The rule image's src points under serverContentImages and keeps its ?v=2 query, and the
        // onclick attribute follows it in the emitted tag.
        assertTrue(shadowOf(rules).getLastLoadData().data.contains("src=\"" + utils.CONSTANTS.serverContentImages + "loja-1.png?v=2\" onclick"));
    }

    @Test
    public void aReplyWithNoItemsLeavesTheShopAsItIs() throws Exception {
        // Status 200 with empty strings for itens and grupos is fed straight to the success
        // handler, and the earlier list must survive it.
        loja.get().OnAsyncOperationSuccess(0, new org.json.JSONObject("{\"Status\":200,\"Object\":{\"itens\":\"\",\"grupos\":\"\"}}"));
        assertNotNull(comTexto(root(loja.get()), "Digitais"));
    }
}
