package data;

/**
 * The signed-in user's session data kept for the automatic login ("prts_autologin_data").
 */
public class UserData {

    private String token;
    private String gcm;
    private int socioTorcedor;

    public String getToken() {
        return token;
    }

    public void setGcm(String gcm) {
        this.gcm = gcm;
    }

    public int getSocioTorcedor() {
        return socioTorcedor;
    }
}
