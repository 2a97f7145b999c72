package data;

/**
 * A session end kept in the preferences ("prts_endsession") until it can be reported.
 */
public class EndSessionData {

    private int sId;
    private String time = "";

    public int getsId() {
        return sId;
    }

    public String getTime() {
        return time;
    }
}
