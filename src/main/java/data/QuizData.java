package data;

import java.util.List;

/**
 * A quiz question, a survey question or a quiz card of the home. Quiz: pergunta, tempo (in
 * seconds), respostas and the coins won or lost. Survey: grupo, pergunta, img, respostas,
 * respAberta (1 asks for a typed answer), showResults and btnNovoDesafio (1 shows them) and the
 * coins given. Home card: titulo, descricao, img and quantidade ("answered/total").
 */
public class QuizData {

    private int id;
    private String titulo = "";
    private String descricao = "";
    private String quantidade = "";
    private String grupo = "";
    private String pergunta;
    private String img;
    private int tempo = 0;
    private List<RespostasData> respostas;
    private int moedasVitoria = 0;
    private int moedasTimeout = 0;
    private int respAberta = 0;
    private Integer showResults;
    private int btnNovoDesafio = 0;
    private int moedas = 0;

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getQuantidade() {
        return quantidade;
    }

    public String getGrupo() {
        return grupo;
    }

    public String getPergunta() {
        return pergunta;
    }

    public String getImg() {
        return img;
    }

    public int getTempo() {
        return tempo;
    }

    public List<RespostasData> getRespostas() {
        return respostas;
    }

    public int getMoedasVitoria() {
        return moedasVitoria;
    }

    public int getMoedasTimeout() {
        return moedasTimeout;
    }

    public int getRespAberta() {
        return respAberta;
    }

    public Integer getShowResults() {
        return showResults;
    }

    public int getBtnNovoDesafio() {
        return btnNovoDesafio;
    }

    public int getMoedas() {
        return moedas;
    }
}
