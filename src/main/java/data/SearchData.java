package data;

/**
 * A search result group: its type (idTipo 105 to 114) and how many results it has (tot).
 */
public class SearchData {

    private int idTipo;
    private int tot = 0;

    public int getIdTipo() {
        return idTipo;
    }

    public int getTot() {
        return tot;
    }
}
