package data;

import java.util.List;

/**
 * A line-up: its formation (esquema 1 to 17) and its players. players starts as null.
 */
public class EscalacaoData {

    private int id;
    private int esquema;
    private String titulo = "";
    private List<EscalaAtleta> players;

    public int getId() {
        return id;
    }

    public int getEsquema() {
        return esquema;
    }

    public String getTitulo() {
        return titulo;
    }

    public List<EscalaAtleta> getPlayers() {
        return players;
    }
}
