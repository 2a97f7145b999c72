package data;

/**
 * A quiz category. quantidade is "answered/total" and progresso "hits/total". ativo is stored as
 * an int; only 1 lets the quiz be played.
 */
public class QuizCategoriaData {

    private int id;
    private String titulo = "";
    private String descricao = "";
    private String quantidade = "";
    private String progresso = "";
    private String img;
    /**
     * The colour scheme of the quiz card, 0 to 2.
     */
    private int color = 0;
    private int ativo = 0;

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

    public String getProgresso() {
        return progresso;
    }

    public String getImg() {
        return img;
    }

    public int getColor() {
        return color;
    }

    public boolean isAtivo() {
        return ativo == 1;
    }
}
