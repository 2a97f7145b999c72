package com.alvevan.spfcapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apiserver.StandIn;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import repository.MainRepository;

import utils.AsyncOperation;

/** What the tests of the start, account, menu and profile screens share. */
final class Telas {

    /** The seed user signed in and stored, as the login screen leaves it. */
    static void entrar() {
        Activity activity = StandIn.activity();
        MainActivity.prefs = StandIn.prefs(activity);
        StandIn.signIn(activity, MainActivity.prefs);
    }

    static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    static void clicar(Activity tela, int id) {
        tela.findViewById(id).performClick();
    }

    static void digitar(Activity tela, int id, String texto) {
        ((TextView) tela.findViewById(id)).setText(texto);
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The next screen the activity started, once it has. */
    static Intent aberta(Activity activity) {
        StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent abriu(Activity activity, Class<?> tela) {
        Intent intent = aberta(activity);
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The dialog shown with a message that starts with texto, or a web view whose text holds it,
     * once there is one (a reply left from an earlier test may show a dialog of its own meanwhile).
     */
    static Dialog mostrou(String texto) {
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

    static void botao(Dialog dialogo, int qual) {
        ((android.app.AlertDialog) dialogo).getButton(qual).performClick();
    }

    static Fragment topo(StartMenuActivity menu) {
        List<Fragment> fragments = menu.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** A request sent as the app sends it, with its session, and the reply. */
    static JSONObject pedir(int request, String chave, Object valor) {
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
    static int lida(int posicao) {
        return pedir(161, "page", 1).optJSONObject("Object").optJSONArray("itens").optJSONObject(posicao).optInt("lida");
    }
}
