package data;

/**
 * A video category, attached to the first video of the video home.
 */
public class CategoriasVideosData {

    private int id;
    private String titulo = "";

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }
}
