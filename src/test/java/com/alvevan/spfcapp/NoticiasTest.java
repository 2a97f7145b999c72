/*
 * Tests the news article screen and the news centre against the StandIn server. An article loads
 * either from an id, which becomes a content/noticias path, or from a url extra, which takes
 * precedence. Its WebViewClient sends PDF and image links to outside apps, and the share button
 * sends the page address. The centre shows news in pages of five and asks for the next page when
 * scrolled to the end; its filter menu reloads the list. lista and itens read the centre's
 * RecyclerView and its item count.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.ApiServer;
import apiserver.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import utils.CONSTANTS;

/** The news article and the news centre with its pages and filters. */
@RunWith(RobolectricTestRunner.class)
public class NoticiasTest {

    @Rule
    public StandIn standIn = new StandIn();
    /**
     * TemporaryFolder deletes its directory after each test, so content written through
     * comConteudo does not reach other tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void articleByIdLoadsItsPageAndSharesIt() {
        NoticiaActivity noticia = Robolectric.buildActivity(NoticiaActivity.class,
                new Intent().putExtra("id", 101)).setup().get();
        ShadowWebView page = shadowOf((WebView) noticia.findViewById(R.id.web_receita));
        // The page URL is set asynchronously, so it is polled before its suffix is checked.
        StandIn.until(() -> page.getLastLoadedUrl() != null);
        assertTrue(page.getLastLoadedUrl().endsWith("/content/noticias/101.html"));

        noticia.findViewById(R.id.share_button).performClick();
        // Sharing goes through a chooser, whose started Intent wraps the ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent share = iniciada(noticia).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text begins with the loaded page URL followed by a space and a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(page.getLastLoadedUrl() + " \n"));

        noticia.findViewById(R.id.txt_voltar).performClick();
        assertTrue(noticia.isFinishing());
    }

    @Test
    public void articleByUrlOpensPdfAndImageLinksOutside() throws Exception {
        String url = CONSTANTS.serverAddress + "app/noticia";
        NoticiaActivity noticia = Robolectric.buildActivity(NoticiaActivity.class,
                new Intent().putExtra("url", url).putExtra("id", 101)).setup().get();
        WebView web = noticia.findViewById(R.id.web_receita);
        // With both a url and an id given, the page loads straight from the url.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // An activity is registered for ACTION_VIEW of http application/pdf, so the PDF link
        // resolves to an app and is started outside the article.
        ComponentName leitor = new ComponentName("leitor.pdf", "leitor.pdf.Leitor");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataScheme("http");
        pdf.addDataType("application/pdf");
        shadowOf(noticia.getPackageManager()).addActivityIfNotPresent(leitor);
        shadowOf(noticia.getPackageManager()).addIntentFilterForActivity(leitor, pdf);
        // shouldOverrideUrlLoading is called directly, as the WebView would call it for a tapped
        // link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CONSTANTS.serverAddress + "content/regulamento.pdf");
        assertEquals("application/pdf", iniciada(noticia).getType());
        // An image link also leaves the article as an ACTION_VIEW intent, even though no viewer is
        // registered for it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CONSTANTS.serverAddress + "content/images/foto.png");
        assertEquals(Intent.ACTION_VIEW, iniciada(noticia).getAction());

        noticia.findViewById(R.id.share_button).performClick();
        Intent share = iniciada(noticia).getParcelableExtra(Intent.EXTRA_INTENT);
        // For the loaded serverAddress + "app/noticia", the shared text begins with serverAddress
        // + "url/noticia", a space and a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(CONSTANTS.serverAddress + "url/noticia \n"));
    }

    private static RecyclerView lista(CentralNoticiasActivity central) {
        return central.findViewById(R.id.noticias_recycler);
    }

    private static int itens(CentralNoticiasActivity central) {
        // Returns zero until an adapter is attached, so polls can start before the first reply
        // arrives.
        return lista(central).getAdapter() == null ? 0 : lista(central).getAdapter().getItemCount();
    }

    @Test
    public void newsCentrePagesFiltersAndOpensAnArticle() {
        CentralNoticiasActivity central = Robolectric.buildActivity(CentralNoticiasActivity.class).setup().get();
        // Five items make one page, and the headline must also be found, so the rows are bound and
        // not just counted.
        StandIn.until(() -> itens(central) == 5 && comTexto(central, "Aurora vence o clássico e assume a liderança") != null);
        // the end of the list asks for the next page
        lista(central).scrollToPosition(4);
        StandIn.until(() -> itens(central) >= 10);

        central.findViewById(R.id.img_filter).performClick();
        assertNotNull(comTexto(central, "Todos"));
        comTexto(central, "Base").performClick();
        waitFor(root(central), "Sub-17 conquista o torneio estadual");
        // The Base filter narrows the list to three news items.
        assertEquals(3, itens(central));

        lista(central).getChildAt(0).performClick();
        // The first Base item is news 103, opened with its id and the url of its content page.
        Intent noticia = abriu(central, NoticiaActivity.class);
        assertEquals(103, noticia.getIntExtra("id", 0));
        assertTrue(noticia.getStringExtra("url").endsWith("/content/noticias/103.html"));

        // "Todos" drops the filter for the next pages too; an item with a link opens it outside
        central.findViewById(R.id.img_filter).performClick();
        comTexto(central, "Todos").performClick();
        StandIn.until(() -> itens(central) == 5 && comTexto(central, "Aurora vence o clássico e assume a liderança") != null);
        lista(central).scrollToPosition(4);
        StandIn.until(() -> itens(central) >= 10);
        // The row at position 3 must be laid out before it can be clicked. It holds a link, so it
        // starts an outside page instead of the article screen.
        StandIn.until(() -> lista(central).findViewHolderForAdapterPosition(3) != null);
        lista(central).findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(iniciada(central).getDataString().endsWith("/content/paginas/ingressos.html"));
    }

    @Test
    public void aFilterWithNoNewsSaysSo() throws Exception {
        // comConteudo starts a separate server whose content adds filter 4, Feminino, which has no
        // news. The finally block stops it even when an assertion fails.
        ApiServer server = comConteudo(folder.getRoot(), c -> c.getJSONObject("noticias").getJSONArray("filtros")
                .put(new JSONObject().put("id", 4).put("titulo", "Feminino")));
        try {
            CentralNoticiasActivity central = Robolectric.buildActivity(CentralNoticiasActivity.class).setup().get();
            central.findViewById(R.id.img_filter).performClick();
            StandIn.until(() -> itens(central) == 5 && comTexto(central, "Feminino") != null);
            comTexto(central, "Feminino").performClick();
            StandIn.until(() -> "Sem destaques para este filtro".equals(ShadowToast.getTextOfLatestToast()));
            // The empty filter clears the list to zero rather than keeping the previous five
            // items.
            assertEquals(0, itens(central));
        } finally {
            server.stop();
        }
    }

    @Test
    public void articleKeepsOneFullscreenVideoClientFromItsFirstPage() {
        NoticiaActivity noticia = Robolectric.buildActivity(NoticiaActivity.class,
                new Intent().putExtra("id", 101)).setup().get();
        WebView web = noticia.findViewById(R.id.web_receita);
        // The chrome client is captured on the first page. After moving to article 102, the same
        // object must still be installed, so the fullscreen video handling is kept.
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        assertNotNull(chrome);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CONSTANTS.serverAddress + "content/noticias/102.html");
        assertSame(chrome, shadowOf(web).getWebChromeClient());
    }
}
