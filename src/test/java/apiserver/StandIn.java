package apiserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import galvinex.user.UserViewModel;

import informations.UserInformation;

import java.util.function.BooleanSupplier;

import models.user.UserModel;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import repository.user.UserRepository;

import utils.CONSTANTS;
import utils.SecurePreferences;

/**
 * Runs the club API stand-in on a free port of this machine for one test and points the app's
 * server setting at it, with no session or user id left from another test; until() turns the main
 * loop while the app's requests go and come back.
 */
public class StandIn extends ExternalResource {

    /** The seed user of data.json. */
    public static final String EMAIL = "torcedor@exemplo.com.br";
    public static final String SENHA = "aurora123";

    private ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = new ApiServer(ApiServer.DATA_FILE);
        String base = server.start(0);
        CONSTANTS.serverAddress = base;
        CONSTANTS.serverURL = base + "api/";
        UserInformation.setSessionId(0);
        UserInformation.setUserId(0);
        // each test has a data folder of its own, and FileProvider keeps the first one's roots
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Override
    protected void after() {
        // the app's requests still on their way end in this test, not in the next one
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; quiet = pool.getActiveCount() > 0 ? 0 : quiet + 1) {
            sleep();
        }
        stop();
    }

    public ApiServer server() {
        return server;
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** An activity for the repositories, and the prefs the screens keep the user in. */
    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static SecurePreferences prefs(Activity activity) {
        return new SecurePreferences(activity, "br.com.bizsys.masterbakers.APP_PREFS", "YOUR_PREFS_SECRET_KEY", true);
    }

    /** Signs the seed user in as the login screen does: the user comes back and is stored in prefs. */
    public static UserModel signIn(Activity activity, SecurePreferences prefs) {
        UserViewModel login = new UserViewModel();
        login.setmRepository(new UserRepository(activity, prefs));
        login.singIn(EMAIL, SENHA, "0");
        until(() -> login.getUserData().getValue() != null);
        return login.getUserData().getValue();
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
