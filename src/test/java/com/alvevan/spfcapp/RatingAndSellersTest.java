/*
 * Covers the rating screen and the seller picker, both built directly by Robolectric. The rating
 * helper signs in, builds RatingActivity with requestRating set and waits for its title. A low
 * rating is sent with a message through Concluir, while five stars go through a dialog. Two tests
 * set stars while holding the server object's monitor, so the choice comes before the screen's
 * data. The seller list adds pages as it scrolls, follows the search box, and returns the picked
 * seller as the activity result.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Two screens nothing in the app starts, opened as the system would. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndSellersTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The root view is the return value, so the activity goes back through the one-element array;
     * callers need the activity for isFinishing.
     */
    private View rating(RatingActivity[] screen) {
        entrar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class).putExtra("requestRating", true);
        screen[0] = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        View root = root(screen[0]);
        waitFor(root, "Avalie o aplicativo");
        return root;
    }

    @Test
    public void starsWithAMessageAreSent() {
        RatingActivity[] screen = new RatingActivity[1];
        View root = rating(screen);
        assertEquals("Quantas estrelas você dá para o app do clube?", texto(root, R.id.txt_descricao));
        ((RatingBar) root.findViewById(R.id.ratingBar)).setRating(2);
        // A two-star rating labels itself "Podemos melhorar".
        assertEquals("Podemos melhorar", texto(root, R.id.txt_avalie));
        ((EditText) root.findViewById(R.id.edit_text)).setText("Os vídeos demoram a abrir.");
        tap(root, "Concluir");
        // ll_finalizar is the thank-you panel, and its text repeats the star count that was sent.
        StandIn.until(() -> root.findViewById(R.id.ll_finalizar).isShown());
        assertEquals("Obrigado! Sua avaliação de 2 estrelas foi registrada.", texto(root, R.id.txt_description_rating));
        // Once a rating is sent, prts_rating holds the string "true".
        assertEquals("true", MainActivity.prefs.getString("prts_rating", ""));
        // The second Concluir tap is on the thank-you panel and closes the screen.
        tap(root, "Concluir");
        assertTrue(screen[0].isFinishing());
    }

    @Test
    public void fiveStarsGoThroughTheDialog() {
        View root = rating(new RatingActivity[1]);
        ((RatingBar) root.findViewById(R.id.ratingBar)).setRating(5);
        // At five stars the Concluir button is gone and "Avaliar agora" leads on instead.
        assertEquals(View.GONE, root.findViewById(R.id.btn_concluir).getVisibility());
        tap(root, "Avaliar agora");
        // The dialog's texts in order are a close control, the praise, the store suggestion and
        // its own Concluir.
        assertEquals("[Fechar, Você é demais!, Avalie também na loja de aplicativos., Concluir]", texts(dialog()).toString());
        tap(dialog(), "Concluir");
        StandIn.until(() -> root.findViewById(R.id.ll_finalizar).isShown());
        assertEquals("Obrigado! Sua avaliação de 5 estrelas foi registrada.", texto(root, R.id.txt_description_rating));
    }

    @Test
    public void starsTappedBeforeTheTextsArriveAreSent() {
        entrar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class).putExtra("requestRating", true);
        View root;
        // The stars are set while the server object's monitor is held, so the rating is chosen
        // before the screen's texts arrive. waitFor then sees the texts come in, and the earlier
        // rating is still sent.
        synchronized (standIn.server()) {
            root = root(Robolectric.buildActivity(RatingActivity.class, intent).setup().get());
            ((RatingBar) root.findViewById(R.id.ratingBar)).setRating(2);
        }
        waitFor(root, "Avalie o aplicativo");
        tap(root, "Concluir");
        StandIn.until(() -> root.findViewById(R.id.ll_finalizar).isShown());
        assertEquals("Obrigado! Sua avaliação de 2 estrelas foi registrada.", texto(root, R.id.txt_description_rating));
    }

    @Test
    public void sellersComePageByPageAndThePickedOneReturns() {
        GetVendedorActivity vendedores = Robolectric.buildActivity(GetVendedorActivity.class).setup().get();
        RecyclerView list = vendedores.findViewById(R.id.list_results_vend);
        // scrolled to the end of the first page (5), the next one comes
        StandIn.until(() -> {
            // The list scrolls 200 pixels on each poll until the seventh seller shows, so 7 items
            // means the second page added two.
            list.scrollBy(0, 200);
            return comTexto(list, "Quiosque da Estação") != null;
        });
        assertEquals(7, list.getAdapter().getItemCount());

        // a search with no match, then another
        ((EditText) vendedores.findViewById(R.id.edt_vend_search)).setText("xyz");
        // isSearching is the screen's flag for a search in flight. Waiting for it to clear means
        // "xyz" got its reply before "norte" is typed.
        StandIn.until(() -> !vendedores.isSearching);
        ((EditText) vendedores.findViewById(R.id.edt_vend_search)).setText("norte");
        StandIn.until(() -> comTexto(list, "Loja do Estádio") == null && comTexto(list, "Banca Central") != null);
        // Each row shows a seller and then Distribuidora Norte, so the six texts are three
        // matching sellers.
        assertEquals("[Banca Central, Distribuidora Norte, Mercado da Praça, Distribuidora Norte, Quiosque da Estação, Distribuidora Norte]",
                texts(list).toString());
        tap(list, "Mercado da Praça");
        // Tapping a row sets RESULT_OK with idVendedor and nomeVendedor; Mercado da Praça carries
        // id 3.
        assertEquals(Activity.RESULT_OK, shadowOf(vendedores).getResultCode());
        Intent result = shadowOf(vendedores).getResultIntent();
        assertEquals(3, result.getIntExtra("idVendedor", 0));
        assertEquals("Mercado da Praça", result.getStringExtra("nomeVendedor"));
    }

    @Test
    public void theListFollowsTheTextInTheBoxOnly() {
        GetVendedorActivity vendedores = Robolectric.buildActivity(GetVendedorActivity.class).setup().get();
        RecyclerView list = vendedores.findViewById(R.id.list_results_vend);
        EditText busca = vendedores.findViewById(R.id.edt_vend_search);
        String norte = "[Banca Central, Distribuidora Norte, Mercado da Praça, Distribuidora Norte, Quiosque da Estação, Distribuidora Norte]";
        // a new search while the next page of the whole list is on its way
        StandIn.until(() -> {
            list.scrollBy(0, 200);
            // Once currentPage passes 1, the search is typed. The exact list below shows the late
            // page of the whole list was not appended to the search result.
            return vendedores.currentPage > 1;
        });
        busca.setText("norte");
        StandIn.until(() -> comTexto(list, "Banca Central") != null);
        assertEquals(norte, texts(list).toString());

        // text typed while a search is on its way
        busca.setText("b");
        // Typing "banca" right after "b" leaves a request for "b" out. Only the last text's result
        // may remain, which is Banca Central's single row.
        busca.setText("banca");
        StandIn.until(() -> !vendedores.isSearching && comTexto(list, "Banca Central") != null);
        assertEquals("[Banca Central, Distribuidora Norte]", texts(list).toString());
    }
}
