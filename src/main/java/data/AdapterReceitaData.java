package data;

/**
 * A recipe or training card of the mural. produtos and segmentos are comma-separated ids, e.g.
 * "3,7". Every text field and calc start as null, which the cards and the filter read as absent.
 */
public class AdapterReceitaData {

    private int id;
    private String img;
    private String titulo;
    private String descricao;
    private Integer calc;
    private String pdf;
    private String produtos;
    private String segmentos;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public Integer getCalc() {
        return calc;
    }

    public String getPdf() {
        return pdf;
    }

    public String getProdutos() {
        return produtos;
    }

    public String getSegmentos() {
        return segmentos;
    }
}
