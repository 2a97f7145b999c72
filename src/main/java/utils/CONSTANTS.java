package utils;

/**
 * Server addresses and keys. They are process-wide statics: the version check and the socio API
 * request overwrite them at run time. The starting server address is a setting: the system
 * property or environment variable "spfc.server" (SPFC_SERVER), by default this machine.
 */
public class CONSTANTS {

    public static String serverAddress = setting("spfc.server", "SPFC_SERVER", "http://127.0.0.1:8080/");

    /**
     * The API address every request goes to: the version check appends the api version to it.
     */
    public static String serverURL = serverAddress + "api/";
    public static String serverHomolog = serverAddress;
    public static String serverVersion = "";

    public static String serverContentImages = serverAddress + "content/images/";
    public static String serverContentPDFs = serverAddress + "content/pdfs/";

    public static String apiServerURL = "";
    public static String apikey = "";

    private static String setting(String property, String env, String def) {
        String value = System.getProperty(property);
        if (value == null || value.isEmpty()) {
            value = System.getenv(env);
        }
        return value == null || value.isEmpty() ? def : value;
    }
}
