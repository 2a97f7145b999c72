package apiserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.R;
import com.alvevan.spfcapp.StartMenuActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import models.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import repository.MainRepository;

import utils.AsyncOperation;
import utils.CONSTANTS;

/**
 * What the screen tests do beside StandIn: sign in and open screens, read, find and tap the texts
 * on screen, wait for the screen started or the dialog shown, and a stand-in on the data files with
 * some club content changed.
 */
public final class Tela {

    public interface Edicao {
        void editar(JSONObject conteudo) throws JSONException;
    }

    /** The seed user signed in and stored, as the login screen leaves it. */
    public static UserModel entrar() {
        Activity activity = StandIn.activity();
        MainActivity.prefs = StandIn.prefs(activity);
        return StandIn.signIn(activity, MainActivity.prefs);
    }

    /** The start menu of the signed-in seed user, with a push's extras if any. */
    public static StartMenuActivity menu(Intent push) {
        entrar();
        return abrir(StartMenuActivity.class, push);
    }

    /** A push of type t as the notification hands it to the start menu. */
    public static Intent push(int t, String key, int id) {
        return new Intent().putExtra("screenKey", 1).putExtra("idPush", 1).putExtra("t", t).putExtra(key, id);
    }

    public static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** The screen the app started last, opened as the system would. */
    public static <T extends Activity> T aberta(Class<T> type) {
        Intent intent = shadowOf(Robolectric.buildActivity(Activity.class).get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return abrir(type, intent);
    }

    /** Turns the main loop until the screen starts another, and gives its intent. */
    public static Intent iniciada(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        StandIn.until(() -> {
            next.set(shadowOf(activity).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    public static Intent abriu(Activity activity, Class<?> tela) {
        Intent intent = iniciada(activity);
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static void clicar(Activity tela, int id) {
        tela.findViewById(id).performClick();
    }

    public static void digitar(Activity tela, int id, String texto) {
        ((TextView) tela.findViewById(id)).setText(texto);
    }

    public static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    public static String texto(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown TextView (its parents shown too) with this text, or null. */
    public static TextView comTexto(Activity activity, String text) {
        return comTexto(root(activity), text);
    }

    public static TextView comTexto(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = comTexto(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text's view once it shows under root. */
    public static TextView waitFor(View root, String text) {
        StandIn.until(() -> comTexto(root, text) != null);
        return comTexto(root, text);
    }

    /** The shown texts under root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView) {
                texts.add(((TextView) root).getText().toString());
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Waits for the text to show under root, then taps it (or the row or list item that holds it). */
    public static void tap(View root, String text) {
        View view = waitFor(root, text);
        while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits, with the clock of the animations and delayed steps going on, until condition holds. */
    public static void later(BooleanSupplier condition) {
        StandIn.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The view of the dialog on top. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    /**
     * The dialog shown with a message that starts with texto, or a web view whose text holds it,
     * once there is one (a reply left from an earlier test may show a dialog of its own meanwhile).
     */
    public static Dialog mostrou(String texto) {
        AtomicReference<Dialog> dialogo = new AtomicReference<>();
        StandIn.until(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                TextView msg = shown.findViewById(android.R.id.message);
                WebView web = shown.findViewById(R.id.img_storie_video);
                if (msg != null && msg.getText().toString().startsWith(texto) || web != null
                        && shadowOf(web).getLastLoadData() != null && shadowOf(web).getLastLoadData().data.contains(texto)) {
                    dialogo.set(shown);
                }
            }
            return dialogo.get() != null;
        });
        return dialogo.get();
    }

    public static void botao(Dialog dialogo, int qual) {
        ((android.app.AlertDialog) dialogo).getButton(qual).performClick();
    }

    public static void aba(StartMenuActivity menu, int item) {
        ((BottomNavigationView) menu.findViewById(R.id.navgation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment topo(StartMenuActivity menu) {
        List<Fragment> fragments = menu.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** A request sent as the app sends it, with its session, and the reply. */
    public static JSONObject pedir(int request, String chave, Object valor) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put(chave, valor);
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        new AsyncOperation(null, request, 0, new MainRepository() {
            @Override
            public void CallHandler(int opId, JSONObject response, boolean success) {
                reply.set(response);
            }
        }).execute(params);
        StandIn.until(() -> reply.get() != null);
        return reply.get();
    }

    /** Whether the notification at this place of the first page is read, as 161 says. */
    public static int lida(int posicao) {
        return pedir(161, "page", 1).optJSONObject("Object").optJSONArray("itens").optJSONObject(posicao).optInt("lida");
    }

    /**
     * A stand-in on copies of the data files in folder, conteudo.json changed by edicao, which the
     * app talks to from now on (stop it at the end).
     */
    public static ApiServer comConteudo(File folder, Edicao edicao) throws Exception {
        return comDados(folder, "conteudo.json", edicao);
    }

    /** The same with the data file named arquivo changed by edicao. */
    public static ApiServer comDados(File folder, String arquivo, Edicao edicao) throws Exception {
        Path data = Paths.get(ApiServer.DATA_FILE);
        try (java.util.stream.Stream<Path> files = Files.list(data.getParent())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.toString().endsWith(".java")) {
                    Files.copy(file, folder.toPath().resolve(file.getFileName()));
                }
            }
        }
        Path conteudo = folder.toPath().resolve(arquivo);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(conteudo), StandardCharsets.UTF_8));
        edicao.editar(json);
        Files.write(conteudo, json.toString().getBytes(StandardCharsets.UTF_8));
        ApiServer server = new ApiServer(folder.toPath().resolve("data.json").toString());
        String base = server.start(0);
        CONSTANTS.serverAddress = base;
        CONSTANTS.serverURL = base + "api/";
        return server;
    }
}
