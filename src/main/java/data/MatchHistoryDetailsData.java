package data;

/**
 * A statistic of a played match: its name (tipo) and the value of each club.
 */
public class MatchHistoryDetailsData {

    private String v1;
    private String tipo;
    private String v2;

    public String getV1() {
        return v1;
    }

    public String getTipo() {
        return tipo;
    }

    public String getV2() {
        return v2;
    }
}
