package com.alvevan.spfcapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import apiserver.ApiServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import utils.CONSTANTS;

/**
 * The start (README, "Start"): the app in Robolectric, the Android host here, with the club API
 * stand-in on 127.0.0.1, driven by a script of steps that a person writes, one a line. Not a test
 * (surefire's default includes do not match the name): mvn -B -q test -Dtest=AppDriver
 * -Dsteps=FILE -Dsurefire.failIfNoSpecifiedTests=false. It does the host's part and no more: it is
 * the system's activity manager (builds and resumes started activities, CLEAR_TOP, finishing,
 * results), creates started services and hands them to bindService, tells the MediaPlayer how long
 * the stand-in's audios are, and taps, types and presses back as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppDriver {

    /** An activity of the stack, who started it for which request code, and how far it runs. */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry caller;
        final int requestCode;
        boolean resumed = true;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<ComponentName> created = new HashSet<>();
    private int startId;
    private int toasts;

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", System.getenv("STEPS"));
        if (steps == null) {
            throw new IllegalArgumentException("no script: -Dsteps=<file>");
        }
        File dir = new File("target/app-run");
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8));
        lines.add(0, "launch");
        List<String> failed = new ArrayList<>();
        ApiServer server = startServer();
        try {
            int n = 0;
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.printf("%n== step %02d: %s%n", n, line);
                try {
                    if (n == 0) {
                        launch();
                    } else {
                        step(line);
                        settle();
                    }
                } catch (Throwable e) {
                    failed.add(String.format("%02d %s", n, line));
                    System.out.println("!! " + e);
                    for (StackTraceElement at : e.getStackTrace()) {
                        System.out.println("     at " + at);
                        if (at.getClassName().equals(AppDriver.class.getName())) {
                            break;
                        }
                    }
                }
                print(new File(dir, String.format("step-%02d.png", n++)));
            }
        } finally {
            server.stop();
        }
        if (!failed.isEmpty()) {
            throw new AssertionError("steps that failed: " + failed);
        }
    }

    /**
     * Starts the club API stand-in, points the app's server setting at it (unless the setting
     * spfc.server is given, e.g. a closed port to run the app with no server) and tells the
     * MediaPlayer how long its audios are, as a device's decoder would read them.
     */
    static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer(ApiServer.DATA_FILE);
        String base = server.start(0);
        if (System.getProperty("spfc.server") == null) {
            CONSTANTS.serverAddress = base;
            CONSTANTS.serverURL = base + "api/";
        }
        for (Map.Entry<String, Integer> audio : server.audios().entrySet()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getKey()),
                    new ShadowMediaPlayer.MediaInfo(audio.getValue(), 0));
        }
        return server;
    }

    /** Plays one line of the script. */
    void step(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        Dialog dialog = dialog();
        switch (words[0]) {
            case "tap":
                if (!tapLink(arg)) {
                    click(find(arg, false));
                }
                break;
            case "type":
                String[] idText = arg.split("\\s+", 2);
                View field = find(idText[0], true);
                if (field instanceof RatingBar) {
                    ((RatingBar) field).setRating(Float.parseFloat(idText[1]));
                } else {
                    ((EditText) field).setText(idText.length > 1 ? idText[1] : "");
                }
                break;
            case "scroll":
                View scrolled = find(arg, true);
                scrolled.scrollBy(0, scrolled.getHeight());
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().activity().onBackPressed();
                }
                break;
            case "tab":
                BottomNavigationView tabs = first(shown(top().activity().getWindow().getDecorView()), BottomNavigationView.class);
                MenuItem item = tabs == null ? null : tabs.getMenu().findItem(app.getResources().getIdentifier(arg, "id", app.getPackageName()));
                if (item == null) {
                    throw new IllegalStateException("no tab " + arg + " on this screen");
                }
                tabs.setSelectedItemId(item.getItemId());
                break;
            case "dialog":
                if (dialog == null) {
                    throw new IllegalStateException("no dialog is open");
                }
                click(find(arg, false));
                break;
            case "wait":
                settle();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(arg.isEmpty() ? 1000 : Long.parseLong(arg)));
                break;
            case "open":
                String[] parts = arg.split("\\s+");
                Intent intent = new Intent(app, Class.forName(getClass().getPackage().getName() + "." + parts[0]));
                for (int i = 1; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", 2);
                    if (kv[1].matches("-?\\d+")) {
                        intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                    } else if (kv[1].equals("true") || kv[1].equals("false")) {
                        intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                    } else {
                        intent.putExtra(kv[0], kv[1]);
                    }
                }
                start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + words[0]);
        }
    }

    /* ---------- the activity manager ---------- */

    /**
     * Starts the launcher activity of the manifest (MAIN/LAUNCHER), as the home screen does. The
     * app's services are built first (created only when started), because Robolectric hands a
     * bindService caller the binder registered at the moment it binds.
     */
    public Activity launch() throws Exception {
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (info.name.startsWith(app.getPackageName())) {
                ComponentName component = new ComponentName(info.packageName, info.name);
                Intent intent = new Intent().setComponent(component);
                ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent);
                services.put(component, controller);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, controller.get().onBind(intent));
            }
        }
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
        return top().activity();
    }

    public Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Builds and resumes the activity of the intent on top of the stack, as a device does: with
     * CLEAR_TOP the one of its class in the stack and all above it finish, with NEW_TASK and
     * CLEAR_TASK all do; the one below is paused, then stopped; the window focus goes with the one resumed.
     */
    void start(Intent intent, Entry caller, int requestCode) throws Exception {
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            if (caller != null && requestCode >= 0 && picture(intent, caller, requestCode)) {
                return;
            }
            System.out.println("   (no activity of the app takes " + intent + ": left to other apps)");
            return;
        }
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        boolean clear = (intent.getFlags() & clearTask) == clearTask;
        for (Entry entry : stack) {
            clear |= (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && entry.activity().getComponentName().equals(component);
            if (clear) {
                entry.activity().finish();
            }
        }
        Entry below = top();
        if (below != null && below.resumed) {
            below.controller.windowFocusChanged(false).pause();
            below.resumed = false;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        Entry entry = new Entry(Robolectric.buildActivity(type, intent), intent, caller, requestCode);
        stack.add(entry);
        entry.controller.setup().windowFocusChanged(true);
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /**
     * The device's permission dialog (answered "Allow"), camera and gallery, for an activity that
     * asks them: the camera writes a picture (the stand-in's placeholder image) where it is told,
     * the gallery hands one over.
     */
    boolean picture(Intent intent, Entry caller, int requestCode) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // the system's permission dialog, answered "Allow"
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(names);
            System.out.println("   (the device allowed " + String.join(", ", names) + ")");
            caller.activity().onRequestPermissionsResult(requestCode, names, new int[names.length]);
            return true;
        }
        byte[] image = Files.readAllBytes(Paths.get(ApiServer.DATA_FILE).resolveSibling("placeholder.png"));
        Intent result = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
            try (OutputStream out = app.getContentResolver().openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(image);
            }
            result = new Intent();
        } else if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) && String.valueOf(intent.getType()).startsWith("image/")) {
            File picked = new File(app.getCacheDir(), "galeria.png");
            Files.write(picked.toPath(), image);
            result = new Intent().setData(Uri.fromFile(picked));
        }
        if (result == null) {
            return false;
        }
        System.out.println("   (the device's " + (result.getData() == null ? "camera took" : "gallery gave") + " a picture)");
        shadowOf(caller.activity()).receiveResult(intent, Activity.RESULT_OK, result);
        return true;
    }

    /**
     * One turn of the host: creates and starts the services started since the last turn, starts
     * the activity started, or takes a finished one off the stack (the one below comes back, with
     * the result when it asked for one). True when it did something.
     */
    boolean manage() throws Exception {
        boolean did = false;
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; did = true) {
            ServiceController<? extends Service> controller = services.get(service.getComponent());
            if (created.add(service.getComponent())) {
                controller.create();
            }
            controller.withIntent(service).startCommand(0, ++startId);
        }
        if (top() != null) {
            ShadowActivity.IntentForResult started = shadowOf(top().activity()).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(app).getNextStartedActivity();
                start(started.intent, top(), started.requestCode);
                return true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.activity().isFinishing()) {
                continue;
            }
            stack.remove(i);
            if (entry.resumed) {
                entry.controller.pause();
            }
            Entry back = top();
            if (i == stack.size() && back != null && !back.resumed && !back.activity().isFinishing()) {
                if (back.stopped) {
                    back.controller.restart();
                    back.stopped = false;
                }
                if (entry.caller == back && entry.requestCode >= 0) {
                    shadowOf(back.activity()).receiveResult(entry.intent, shadowOf(entry.activity()).getResultCode(),
                            shadowOf(entry.activity()).getResultIntent());
                }
                back.controller.resume().windowFocusChanged(true);
                back.resumed = true;
            }
            if (!entry.stopped) {
                entry.controller.stop();
            }
            entry.controller.destroy();
            return true;
        }
        return did;
    }

    /**
     * Turns the main looper a task at a time, acting as the host between tasks, until nothing is
     * due on it and the app's background requests (AsyncTask) have come back and stay quiet; at
     * most 30 s. The looper's clock does not move here: a wait step moves it.
     */
    public void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            if (manage()) {
                quiet = 0;
            } else if (!looper.isIdle()) {
                looper.runOneTask();
                quiet = 0;
            } else {
                quiet = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1;
                Thread.sleep(10);
            }
        }
    }

    /* ---------- the user ---------- */

    /** The dialog open on the top activity (one of an activity below is hidden by it), or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && top() != null; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && owner == top().activity()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * A view shown on the screen, by id name ("id:N" for the N-th) or, unless byIdOnly, by its text (any case); while a
     * dialog is open, only the dialog's views can be reached.
     */
    public View find(String what, boolean byIdOnly) {
        Dialog dialog = dialog();
        // "id:N" names the N-th view shown with that id (e.g. one of the field's slots)
        String[] nth = what.split(":(?=\\d+$)");
        int id = app.getResources().getIdentifier(nth[0], "id", app.getPackageName());
        int skip = id != 0 && nth.length > 1 ? Integer.parseInt(nth[1]) - 1 : 0;
        List<View> views = shown((dialog != null ? dialog.getWindow() : top().activity().getWindow()).getDecorView());
        for (View view : views) {
            if (id != 0 && view.getId() == id && skip-- == 0) {
                return view;
            }
        }
        for (View view : views) {
            if (!byIdOnly && view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(what)) {
                return view;
            }
        }
        throw new IllegalArgumentException("nothing shown is called " + what);
    }

    /** A tap on a link (ClickableSpan) of that text inside a text shown; false when none is shown. */
    boolean tapLink(String what) {
        Dialog dialog = dialog();
        for (View view : shown((dialog != null ? dialog.getWindow() : top().activity().getWindow()).getDecorView())) {
            if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
                Spanned text = (Spanned) ((TextView) view).getText();
                for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                    if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().trim().equalsIgnoreCase(what)) {
                        link.onClick(view);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A tap: on the view, or on the nearest clickable view around it. */
    public static void click(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                // a row of a list, e.g. a dialog's items: the list takes the tap
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            target = (View) target.getParent();
        }
        if (!target.isClickable()) {
            throw new IllegalStateException("nothing to tap around " + view);
        }
        target.performClick();
    }

    /** The views shown under root, in the order they are drawn. */
    static List<View> shown(View root) {
        List<View> views = new ArrayList<>();
        if (root.isShown()) {
            views.add(root);
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(shown(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    static <T> T first(List<View> views, Class<T> type) {
        for (View view : views) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /* ---------- what the screen shows ---------- */

    /** Prints the current activity, the open dialog and the texts shown, and draws the screen. */
    void print(File png) {
        if (top() == null) {
            System.out.println("activity: none (the app has closed)");
            return;
        }
        Activity activity = top().activity();
        StringBuilder line = new StringBuilder("activity: " + activity.getClass().getSimpleName() + "   (stack: ");
        for (Entry entry : stack) {
            line.append(entry == stack.get(0) ? "" : " > ").append(entry.activity().getClass().getSimpleName());
        }
        System.out.println(line.append(')'));
        if (activity instanceof FragmentActivity) {
            line = new StringBuilder();
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                line.append(fragment.isVisible() ? " " + fragment.getClass().getSimpleName() : "");
            }
            if (line.length() > 0) {
                System.out.println("fragments:" + line);
            }
        }
        View screen = activity.getWindow().getDecorView();
        BottomNavigationView tabs = first(shown(screen), BottomNavigationView.class);
        if (tabs != null) {
            System.out.println("tab: " + name(tabs.getSelectedItemId()));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog:");
            texts(dialog.getWindow().getDecorView());
        }
        System.out.println("screen:");
        texts(screen);
        try {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialog != null) {
                View window = dialog.getWindow().getDecorView();
                canvas.drawColor(0x99000000);
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + png);
        } catch (Throwable e) {
            System.out.println("png: not drawn (" + e + ")");
        }
    }

    /**
     * The views shown under root with a text (an empty field with its [hint], a check box with
     * [x] or [ ]), and those that take a tap with an id and no text, one a line after the id name.
     */
    private void texts(View root) {
        for (View view : shown(root)) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            if (view instanceof WebView) {
                ShadowWebView web = shadowOf((WebView) view);
                text = web.getLastLoadData() != null ? web.getLastLoadData().data
                        : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                        : web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : "";
                text = text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
            }
            if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (view instanceof CheckBox) {
                text = (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + text;
            }
            if (!text.trim().isEmpty()) {
                text = text.replace('\n', ' ');
                System.out.printf("  %-26s %s%n", name(view.getId()), text.length() > 100 ? text.substring(0, 100) + "…" : text);
            } else if (!(view instanceof TextView) && view.isClickable() && view.getId() != View.NO_ID) {
                System.out.printf("  %-26s (%s, tap)%n", name(view.getId()), view.getClass().getSimpleName());
            }
        }
    }

    private String name(int id) {
        if (id == View.NO_ID || id == 0) {
            return "-";
        }
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(id);
        }
    }
}
