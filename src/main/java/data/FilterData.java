package data;

/**
 * A filter option: a news category, or a recipe segment or product.
 */
public class FilterData {

    private int id;
    private String titulo;

    public FilterData(int id, String titulo) {
        this.id = id;
        this.titulo = titulo;
    }

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }
}
