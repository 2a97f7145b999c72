package data;

/**
 * A match of the next games or of the last results. Fields not in the reply stay null, which the
 * pages read as absent.
 */
public class PartidaData {

    private int id;
    private String clube1;
    private String clube2;
    private String clubeImg1;
    private String clubeImg2;
    /**
     * The goals of a played match, null for a next game.
     */
    private String gols1;
    private String gols2;
    private String title;
    private String header;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String dataHora;
    private String estadio;
    private String linkCompra;
    /**
     * Comma-separated TV channel ids, e.g. "3,7".
     */
    private String idTransmissao;
    /**
     * true for a real match; only the "no next game" placeholder sets it false.
     */
    private boolean games = true;

    public int getId() {
        return id;
    }

    public void setClube1(String clube1) {
        this.clube1 = clube1;
    }

    public void setClube2(String clube2) {
        this.clube2 = clube2;
    }

    public String getClubeImg1() {
        return clubeImg1;
    }

    public String getClubeImg2() {
        return clubeImg2;
    }

    public String getGols1() {
        return gols1;
    }

    public String getGols2() {
        return gols2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeader() {
        return header;
    }

    public String getDataHora() {
        return dataHora;
    }

    public String getEstadio() {
        return estadio;
    }

    public String getLinkCompra() {
        return linkCompra;
    }

    public String getIdTransmissao() {
        return idTransmissao;
    }

    public boolean isGames() {
        return games;
    }

    public void setGames(boolean games) {
        this.games = games;
    }
}
