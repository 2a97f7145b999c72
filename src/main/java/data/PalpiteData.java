package data;

import java.util.List;

/**
 * A match guess. The open guess carries its questions and the match data (campeonato to expire);
 * a past guess in the list carries its result (time1img to acertos). Fields not in the reply
 * stay null, which the screens read as absent.
 */
public class PalpiteData {

    private int id;
    private List<PalpitePerguntaData> perguntas;
    /**
     * Non-null when there are past guesses to list.
     */
    private Integer more;
    private String campeonato;
    private String rodada;
    /**
     * "yyyy-MM-dd HH:mm:ss", as is expire.
     */
    private String dataHoraJogo;
    private String expire;
    private int coins;
    private String clube1;
    private String clube2;
    private String imgClube1;
    private String imgClube2;

    private String time1img;
    private String time2img;
    private String golsClube1;
    private String golsClube2;
    /**
     * The penalty shoot-out goals, when there was one.
     */
    private String penC1;
    private String penC2;
    private Integer moedas;
    private String acertos;

    public int getId() {
        return id;
    }

    public List<PalpitePerguntaData> getPerguntas() {
        return perguntas;
    }

    public Integer getMore() {
        return more;
    }

    public String getCampeonato() {
        return campeonato;
    }

    public String getRodada() {
        return rodada;
    }

    public String getDataHoraJogo() {
        return dataHoraJogo;
    }

    public String getExpire() {
        return expire;
    }

    public int getCoins() {
        return coins;
    }

    public String getClube1() {
        return clube1;
    }

    public String getClube2() {
        return clube2;
    }

    public String getImgClube1() {
        return imgClube1;
    }

    public String getImgClube2() {
        return imgClube2;
    }

    public String getTime1img() {
        return time1img;
    }

    public String getTime2img() {
        return time2img;
    }

    public String getGolsClube1() {
        return golsClube1;
    }

    public String getGolsClube2() {
        return golsClube2;
    }

    public String getPenC1() {
        return penC1;
    }

    public String getPenC2() {
        return penC2;
    }

    public Integer getMoedas() {
        return moedas;
    }

    public String getAcertos() {
        return acertos;
    }
}
