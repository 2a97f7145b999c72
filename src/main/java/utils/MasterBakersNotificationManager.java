package utils;

/**
 * The push notification registration of this device.
 */
public class MasterBakersNotificationManager {

    /**
     * The push token, sent to the server with the notification choice; empty until the token is
     * known.
     */
    public static String gcm = "";
}
