package data;

/**
 * An item of a plain list from the server: a terms document (id, tipo), a ranking group, a shop
 * group or a position (id, nome).
 */
public class PositonData {

    private int id;
    private String nome = "";
    private String tipo = "";

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getTipo() {
        return tipo;
    }
}
