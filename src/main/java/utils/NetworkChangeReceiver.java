package utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the manifest for connectivity changes. A screen that found no connection leaves
 * itself in currentActivity; when the connection comes back it is started again (recreated), so
 * it redoes what it could not do offline, as a tap on its "Sem internet" text would.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static Activity currentActivity;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (currentActivity != null && UTILS.isNetworkAvailable(context)) {
            Activity activity = currentActivity;
            currentActivity = null;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.recreate();
            }
        }
    }
}
