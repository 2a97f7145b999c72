package data;

/**
 * An answer of a quiz or survey question. correto 1 marks the right quiz answer; qtd is how many
 * chose a survey answer.
 */
public class RespostasData {

    private int id;
    private String resposta = "";
    private int correto = 0;
    private int qtd = 0;

    public int getId() {
        return id;
    }

    public String getResposta() {
        return resposta;
    }

    public int getCorreto() {
        return correto;
    }

    public int getQtd() {
        return qtd;
    }

    public void setQtd(int qtd) {
        this.qtd = qtd;
    }
}
