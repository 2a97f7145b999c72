package com.alvevan.spfcapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.StandIn;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;

/** What the tests of the audio, video, tweet, team and filter screens share. */
final class TelasMidia {

    static String texto(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** The view under root that shows this text, or null. */
    static View comTexto(View root, String texto) {
        if (root instanceof TextView && texto.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = comTexto(((ViewGroup) root).getChildAt(i), texto);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen the app started last, opened as the system would. */
    static <T extends Activity> T aberta(Class<T> type) {
        Intent intent = shadowOf(Robolectric.buildActivity(Activity.class).get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The start menu of the signed-in seed user, with a push's extras if any. */
    static StartMenuActivity menu(Intent push) {
        Activity activity = StandIn.activity();
        StandIn.signIn(activity, StandIn.prefs(activity));
        return Robolectric.buildActivity(StartMenuActivity.class, push).setup().get();
    }

    /** A push of type t as the notification hands it to the start menu. */
    static Intent push(int t, String key, int id) {
        return new Intent().putExtra("screenKey", 1).putExtra("idPush", 1).putExtra("t", t).putExtra(key, id);
    }

    static void aba(StartMenuActivity menu, int item) {
        ((BottomNavigationView) menu.findViewById(R.id.navgation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
