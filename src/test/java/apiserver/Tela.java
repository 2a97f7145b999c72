package apiserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CONSTANTS;

/**
 * What the home, news and match tests need beside StandIn: a text on the screen, the screen it
 * started, and a stand-in on the data files with some club content changed.
 */
public final class Tela {

    public interface Edicao {
        void editar(JSONObject conteudo) throws JSONException;
    }

    /** The shown TextView (its parents shown too) with this text, or null. */
    public static TextView texto(Activity activity, String text) {
        return texto(activity.getWindow().getDecorView(), text);
    }

    public static TextView texto(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = texto(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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

    /**
     * A stand-in on copies of the data files in folder, conteudo.json changed by edicao, which the
     * app talks to from now on (stop it at the end).
     */
    public static ApiServer comConteudo(File folder, Edicao edicao) throws Exception {
        Path data = Paths.get(ApiServer.DATA_FILE);
        try (java.util.stream.Stream<Path> files = Files.list(data.getParent())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.toString().endsWith(".java")) {
                    Files.copy(file, folder.toPath().resolve(file.getFileName()));
                }
            }
        }
        Path conteudo = folder.toPath().resolve("conteudo.json");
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
