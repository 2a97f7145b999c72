package data;

/**
 * A question of a guess. tipo 1 asks the score (v1 and v2 are the goals of each club), tipo 2 a
 * yes/no ("1"/"0" in v1), tipo 3 an athlete (his name in v2). v1 and v2 stay null until answered.
 */
public class PalpitePerguntaData {

    private int id;
    private int tipo;
    private String pergunta;
    private String v1;
    private String v2;

    public int getId() {
        return id;
    }

    public int getTipo() {
        return tipo;
    }

    public String getPergunta() {
        return pergunta;
    }

    public String getV1() {
        return v1;
    }

    public String getV2() {
        return v2;
    }
}
