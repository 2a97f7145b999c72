/*
 * Pushes fragments into the start menu through the shared FragmentHolderViewModel and checks each
 * against the served content. It covers the recipe page and its PDF link, the mural's filters and
 * delayed search, the calculator's scaling, edits and restore, and the chat's camera photo, plus
 * fragments whose views are built again. Robolectric does not run started activities by itself, so
 * SearchActivity and CameraActivity are built by hand from the intents the menu started. Their
 * results are then handed back to the menu with receiveResult. Tests that need other data start
 * their own server over an edited copy and stop it in finally.
 */
package fragments;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.ApiServer;
import apiserver.StandIn;

import com.alvevan.spfcapp.CameraActivity;
import com.alvevan.spfcapp.R;
import com.alvevan.spfcapp.SearchActivity;
import com.alvevan.spfcapp.StartMenuActivity;

import galvinex.fragment.FragmentHolderViewModel;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import utils.CONSTANTS;

/**
 * The recipe, mural, calculator and contact fragments, which nothing in the app opens: each is
 * pushed into the main screen's frame the way screens push fragments (FragmentHolderViewModel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w411dp-h891dp")
public class HostedFragmentsTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Built again before every test, so a fragment pushed in one test is never on screen in the
     * next.
     */
    private StartMenuActivity menu;

    @Before
    public void openTheMainScreen() {
        menu = menu(null);
    }

    /** Pushed, then shown once text is on it. */
    private View push(Fragment fragment, String text) {
        // changeFragment on the activity-scoped holder makes the menu show the fragment in its
        // frame under the tag pushed. The wait needs both a view and the given text, because the
        // fragment fills in after its request returns.
        new ViewModelProvider(menu).get(FragmentHolderViewModel.class).changeFragment(fragment, "pushed");
        StandIn.until(() -> fragment.getView() != null && comTexto(fragment.getView(), text) != null);
        return fragment.getView();
    }

    @Test
    public void recipeAndTrainingPages() {
        View receita = push(new ReceitaFragment(), "Bolo da vitória");
        assertTrue(receita.findViewById(R.id.btn_calculadora).isShown());
        // The recipe is loaded into the web view as data, not from a URL, so its HTML is read from
        // the shadow's last loadData call.
        String html = shadowOf((WebView) receita.findViewById(R.id.web_receita)).getLastLoadData().data;
        assertTrue(html.contains("<p>Misture a farinha, o açúcar e o chocolate.</p>"));
        // Each step image gets an onclick that calls the page's AndroidFunction bridge with the
        // image's full server address.
        assertTrue(html.contains("onclick=\"AndroidFunction.expand('" + CONSTANTS.serverAddress + "content/images/receita-383-passo.png')"));
        // The PDF action is in the host activity's options menu, so the item is clicked on the
        // menu activity and the viewer intent is taken from it.
        shadowOf(menu).clickMenuItem(R.id.menu_pdf);
        Intent pdf = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(CONSTANTS.serverContentPDFs + "bolo-da-vitoria.pdf", pdf.getDataString());

        // The two-argument constructor shows a training page from the same fragment class.
        push(new ReceitaFragment(501, false), "Aquecimento do torcedor");
    }

    @Test
    public void muralSearchesAndFilters() {
        View mural = push(new ReceitasMuralFragment(), "Pão de queijo da arquibancada");
        // texts lists every text view in order, empty ones included, so this pins both recipe
        // cards and the labels around them.
        assertEquals("[, Fechar, CALCULADORA/PDF, Bolo da vitória, Bolo de chocolate para o dia de jogo., , "
                + "Pão de queijo da arquibancada, Para assistir ao jogo com os amigos.]", texts(mural).toString());
        // filters picked in SearchActivity: the product Polvilho, no segment
        shadowOf(menu).clickMenuItem(R.id.menu_filter);
        Intent filtros = shadowOf(menu).getNextStartedActivity();
        // SearchActivity is built from the exact intent the menu started, and its result intent
        // goes back to the menu so the mural receives the chosen filters.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, filtros).setup().get();
        tap(root(search), "Polvilho");
        tap(root(search), "Limpar Tudo");
        shadowOf(search).clickMenuItem(R.id.menu_aplicar);
        shadowOf(menu).receiveResult(filtros, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        StandIn.until(() -> comTexto(mural, "Bolo da vitória") == null && comTexto(mural, "Pão de queijo da arquibancada") != null);
        // the search goes a second after the typing
        ((EditText) mural.findViewById(R.id.edt_search)).setText("bolo");
        later(() -> comTexto(mural, "Pão de queijo da arquibancada") == null && comTexto(mural, "Bolo da vitória") != null);
    }

    @Test
    public void calculatorScalesEditsAndRestores() {
        View calc = push(new CalculadoraFragment(383), "Rendimento 12");
        // One batch yields 12 at a recipe cost of 13.00, so the total equals the recipe cost.
        assertEquals("[-, 1 Receita, +, Rendimento 12, Custo kg, R$ 51.00, Custo receita, R$ 13.00, Total, R$ 13.00]",
                texts(calc.findViewById(R.id.receitas_menu_inferior)).toString());
        tap(calc, "+");
        tap(calc, "+");
        tap(calc, "-");
        // Two pluses and a minus leave 2 batches: a yield of 12 × 2 = 24 and a total of 13.00 × 2
        // = 26.00, while the per-kg and per-recipe costs stay the same.
        assertEquals("[-, 2 Receita, +, Rendimento 24, Custo kg, R$ 51.00, Custo receita, R$ 13.00, Total, R$ 26.00]",
                texts(calc.findViewById(R.id.receitas_menu_inferior)).toString());

        // 250 g of flour instead of 500: the costs follow a second later
        ((EditText) comTexto(calc, "500.0 g")).setText("250 g");
        later(() -> comTexto(calc, "R$ 11.50") != null);
        // Halving the flour lowers the recipe cost from 13.00 to 11.50, so 500 g cost 3.00; for
        // the 2 batches the total is 11.50 × 2 = 23.00.
        assertEquals("R$ 23.00", texto(calc, R.id.txt_receita_total));
        // the group's Restaurar takes it back
        tap(calc, "Restaurar");
        tap(dialog(), "Sim");
        // Restaurar brings back both the cost and the typed quantity, so the edit is undone, not
        // just recalculated.
        later(() -> comTexto(calc, "R$ 13.00") != null);
        assertTrue(comTexto(calc, "500.0 g") != null);
    }

    @Test
    public void chatShowsTheMessagesAndAPhotoFromTheCamera() throws Exception {
        // Both permissions are granted up front so that the camera choice can go straight on to
        // CameraActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View chat = push(new FaleConoscoFragment(), "Respondemos de segunda a sexta, das 9h às 18h.");
        assertTrue(texts(chat).contains("Olá! Este é o Fale Conosco do clube. Como podemos ajudar?"));

        chat.findViewById(R.id.img_imgem_button).performClick();
        tap(dialog(), "Tirar Foto");
        Intent toCamera = shadowOf(menu).getNextStartedActivity();
        // CameraActivity is built from the intent the chat started, whose data URI names the file
        // the photo must end up in.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        // the system camera writes its photo where CameraActivity asked
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written where CameraActivity looks for it: the imageview folder in its
        // cache, under the last path segment of the chat's URI.
        File photo = new File(new File(camera.getCacheDir(), "imageview"), toCamera.getData().getLastPathSegment());
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // The capture result is given to the camera first, and then the camera's own result goes
        // to the menu, in the order the two activities return.
        shadowOf(menu).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertTrue(chat.findViewById(R.id.holder_image_preview).isShown());
        // 4 is the number of bytes written above, so the file behind the chat's URI holds the
        // captured photo.
        assertEquals(4, new File(toCamera.getData().getPath()).length());
    }

    @Test
    public void calculatorTakesAWeightWithACommaAndLeavesNoRefreshBehind() {
        View calc = push(new CalculadoraFragment(383), "Rendimento 12");
        ((EditText) comTexto(calc, "500.0 g")).setText("25,5 g");
        // The comma is read as a decimal point. At the 3.00 per 500 g found above, 25.5 g costs
        // 0.15, so one batch costs 13.00 − 3.00 + 0.15 = 10.15; 255 g would have given 11.53.
        later(() -> comTexto(calc, "R$ 10.15") != null);
        // the delayed refresh has run, and no other waits for a later time
        assertTrue(shadowOf(android.os.Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
                < android.os.SystemClock.uptimeMillis() + 60000);
    }

    @Test
    public void calculatorRowReusedForAnotherIngredientLeavesTheFirstAsItWas() {
        View calc = push(new CalculadoraFragment(383), "Rendimento 12");
        // The climb from the quantity field stops at the ListView's direct child, the row view its
        // adapter returned.
        View row = comTexto(calc, "500.0 g");
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        android.widget.ListView ings = (android.widget.ListView) row.getParent();
        // The first ingredient's row is handed back as the convert view for ingredient 1, as a
        // ListView does when it recycles rows. Rebinding it must not write into ingredient 0,
        // whose quantity must stay 500.
        ings.getAdapter().getView(1, row, ings);
        assertEquals(500f, ((data.IngredienteData) ings.getAdapter().getItem(0)).getQtd(), 0f);
    }

    /** The fragment in an activity of its own, and its view once the system made it again, as after a rotation. */
    private static View madeAgain(Fragment fragment) {
        // A plain AppCompatActivity hosts the fragment in android.R.id.content; commitNow adds it
        // at once, so it exists before recreate.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "again").commitNow();
        // recreate destroys the activity and builds a new one, and the fragment manager restores a
        // new fragment instance under the same tag. That instance is made with the no-argument
        // constructor, so only what the fragment saved survives.
        host.recreate();
        return host.get().getSupportFragmentManager().findFragmentByTag("again").getView();
    }

    /** A stand-in on copies of the data files, loja.json changed by edicao, which the app talks to from now on. */
    private static ApiServer comLoja(Edicao edicao) throws Exception {
        // A new temporary directory for each call keeps one test's edited data away from
        // another's.
        return comDados(Files.createTempDirectory("loja").toFile(), "loja.json", edicao);
    }

    @Test
    public void aTrainingMadeAgainIsStillTheTraining() {
        waitFor(madeAgain(new ReceitaFragment(501, false)), "Aquecimento do torcedor");
    }

    @Test
    public void aCalculatorMadeAgainKeepsItsRecipe() throws Exception {
        // Recipe 384 is 383 with porc set to 20. Copying through toString gives a separate object,
        // so 383 keeps its yield of 12.
        ApiServer server = comLoja(loja -> loja.getJSONObject("calculos").put("384",
                new JSONObject(loja.getJSONObject("calculos").getJSONObject("383").toString()).put("porc", 20)));
        try {
            // A yield of 20 rather than 12 shows the recreated fragment loaded recipe 384.
            waitFor(madeAgain(new CalculadoraFragment(384)), "Rendimento 20");
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRecipeWithPercentAndHashIsShownWhole() throws Exception {
        String texto = "<p>Use chocolate 70% cacau.</p><p>Passo #2: asse por 40 minutos.</p>";
        ApiServer server = comLoja(loja -> loja.getJSONArray("receitas").getJSONObject(0).put("texto", texto));
        try {
            View receita = push(new ReceitaFragment(), "Bolo da vitória");
            String data = shadowOf((WebView) receita.findViewById(R.id.web_receita)).getLastLoadData().data;
            // the page as the web view reads it from the data address
            assertTrue(Uri.parse("data:text/html," + data).getSchemeSpecificPart().contains(texto));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFilterBeforeTheRecipesCameShowsNone() {
        // nothing answers on this port: the mural's first load fails
        CONSTANTS.serverURL = "http://127.0.0.1:1/api/";
        ReceitasMuralFragment mural = new ReceitasMuralFragment();
        new ViewModelProvider(menu).get(FragmentHolderViewModel.class).changeFragment(mural, "pushed");
        StandIn.until(() -> mural.getView() != null);
        shadowOf(menu).clickMenuItem(R.id.menu_filter);
        Intent filtros = shadowOf(menu).getNextStartedActivity();
        // The filter result, segment 2 and no products, arrives while the mural holds no recipes;
        // the list must stay empty.
        shadowOf(menu).receiveResult(filtros, Activity.RESULT_OK,
                new Intent().putExtra("segmentos", new int[] {2}).putExtra("produtos", new int[0]));
        assertEquals(0, ((RecyclerView) mural.getView().findViewById(R.id.recycler_mural_receitas)).getAdapter().getItemCount());
    }

    @Test
    public void muralFiltersBySegmentAlone() {
        View mural = push(new ReceitasMuralFragment(), "Pão de queijo da arquibancada");
        shadowOf(menu).clickMenuItem(R.id.menu_filter);
        Intent filtros = shadowOf(menu).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, filtros).setup().get();
        // no segment but Salgados, no product
        RecyclerView segmentos = search.findViewById(R.id.recycler_segmentos);
        waitFor(segmentos, "Salgados");
        tap(root(search), "Limpar Tudo");
        // The row at position 1 exists only after layout, so it is awaited before its checkbox is
        // clicked.
        StandIn.until(() -> segmentos.findViewHolderForAdapterPosition(1) != null);
        segmentos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check_filter).performClick();
        shadowOf(search).clickMenuItem(R.id.menu_aplicar);
        shadowOf(menu).receiveResult(filtros, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        StandIn.until(() -> comTexto(mural, "Bolo da vitória") == null && comTexto(mural, "Pão de queijo da arquibancada") != null);
    }

    @Test
    public void theFieldShownAgainHasItsSelectors() {
        CampoFragment campo = new CampoFragment();
        new ViewModelProvider(menu).get(FragmentHolderViewModel.class).changeFragment(campo, "pushed");
        StandIn.until(() -> campo.getView() != null);
        // its view made again, as when it comes back from the back stack
        menu.getSupportFragmentManager().beginTransaction().detach(campo).commitNow();
        menu.getSupportFragmentManager().beginTransaction().attach(campo).commitNow();
        // Formation 433 gives 4 + 3 + 3 = 10 places; with one more place, the rebuilt field must
        // hold the 11 selectors counted.
        campo.changeEsquema("433");
        assertEquals(11, ((ViewGroup) campo.getView().findViewById(R.id.relative_campo)).getChildCount());
    }
}
