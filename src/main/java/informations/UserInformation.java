/*
 * Keeps the signed-in user's state in static fields shared by the whole process: session id, user
 * id, a hide value, and the user and server data objects. The two data getters create an empty
 * object when their field is null, so they never return null. ClearUserData resets user data, user
 * id and hide, and clears a named preference store, while session id and server data keep their
 * values.
 */
package informations;

import android.content.Context;
import android.util.Log;

import data.ServerCustomData;
import data.UserData;

import utils.SecurePreferences;

public class UserInformation {

    private static final String TAG = "UserInformation";

    private static int sessionId;
    private static UserData userData;
    private static ServerCustomData serverData;
    private static int userId;
    /**
     * Starts at -1, the same value ClearUserData restores, while userId and sessionId start at the
     * int default of 0.
     */
    private static int hide = -1;

    public static int getSessionId() {
        return sessionId;
    }

    public static void setSessionId(int sessionId) {
        Log.i("AsyncOperationTAG"+"FLUXO", "chamou o UserInformation.setSession: " + sessionId);
        UserInformation.sessionId = sessionId;
    }

    public static UserData getUserData() {
        // Created on demand, so even after setUserData(null) the next read returns a fresh empty
        // UserData.
        if(userData == null){
            userData = new UserData();
        }

        return userData;
    }

    public static void setUserData(UserData userData) {
        UserInformation.userData = userData;
    }

    public static void setServerData(ServerCustomData serverData) {
        UserInformation.serverData = serverData;
    }

    public static ServerCustomData getServerData() {
        if(serverData == null){
            serverData = new ServerCustomData();
        }
        return serverData;
    }

    public static int getUserId() {
        return userId;
    }

    public static void setUserId(int userId) {
        UserInformation.userId = userId;
    }

    public static int getHide() {
        return hide;
    }

    public static void setHide(int hide) {
        UserInformation.hide = hide;
    }

    public static void ClearUserData(Context context){
        userData = new UserData();
        userId = -1;
        hide = -1;

        SecurePreferences prefs = new SecurePreferences(context, "br.com.bizsys.masterbakers.APP_PREFS", "PREFS_ENCRYPTION_KEY", true);
        prefs.clear();
    }

}
