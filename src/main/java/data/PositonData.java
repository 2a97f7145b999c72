package data;

/**
 * An item of a plain list from the server: a terms document (id, tipo), a ranking group or a
 * position (id, nome), or a shop group (id, titulo).
 */
public class PositonData {

    private int id;
    private String nome = "";
    private String tipo = "";
    private String titulo = "";

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getTipo() {
        return tipo;
    }

    public String getTitulo() {
        return titulo;
    }
}
