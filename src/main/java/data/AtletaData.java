package data;

/**
 * An athlete: the profile screen reads all fields, the line-up and guess pickers read id, nome
 * and img. camisa and dataNascimento start as null and are then not shown.
 */
public class AtletaData {

    private int id;
    private String nome = "";
    private String img;
    private String pos = "";
    private Integer camisa;
    /**
     * 1 (or more) shows the "made in Cotia" badge.
     */
    private int madeCotia = 0;
    private String nomeCompleto = "";
    private String dataNascimento;
    private String local = "";

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getImg() {
        return img;
    }

    public String getPos() {
        return pos;
    }

    public Integer getCamisa() {
        return camisa;
    }

    public int getMadeCotia() {
        return madeCotia;
    }

    public String getNomeCompleto() {
        return nomeCompleto;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public String getLocal() {
        return local;
    }
}
