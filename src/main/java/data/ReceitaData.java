package data;

/**
 * An article page (url to load and share address) or a recipe or training page (titulo, html
 * texto, video or img, pdf, and calc 1 when it has a calculator). Fields not in the reply stay
 * null.
 */
public class ReceitaData {

    private String url;
    private String share;
    private String titulo;
    private String texto;
    private String video;
    private String img;
    private String pdf;
    private int calc = 0;

    public String getUrl() {
        return url;
    }

    public String getShare() {
        return share;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getTexto() {
        return texto;
    }

    public String getVideo() {
        return video;
    }

    public String getImg() {
        return img;
    }

    public String getPdf() {
        return pdf;
    }

    public int getCalc() {
        return calc;
    }
}
