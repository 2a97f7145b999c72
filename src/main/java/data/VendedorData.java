package data;

/**
 * A seller and the distributor he works for.
 */
public class VendedorData {

    private int id;
    private String nome;
    private String distribuidor;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getDistribuidor() {
        return distribuidor;
    }
}
