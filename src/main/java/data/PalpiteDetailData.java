package data;

/**
 * A question of a past guess: the user's guess (palpite), the actual result (resposta) and
 * acerto 1 when they match.
 */
public class PalpiteDetailData {

    private String pergunta;
    private String palpite;
    private String resposta;
    private int acerto = 0;

    public String getPergunta() {
        return pergunta;
    }

    public String getPalpite() {
        return palpite;
    }

    public String getResposta() {
        return resposta;
    }

    public int getAcerto() {
        return acerto;
    }
}
