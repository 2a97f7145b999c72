package data;

/**
 * A store product, or a bought one (idGrupo 0) with its coupon or file. The prices are in coins,
 * as text: valor for everyone, valorST for members; either is null when the product has no such
 * price.
 */
public class ProdutoData {

    private int id;
    private int idCupom;
    private int idGrupo;
    private String nome;
    private String descricao;
    private String img;
    private String valor;
    private String valorST;
    private String tipoValor;
    /**
     * 0 is a coupon, 1 a file to download.
     */
    private int tipo;
    private String cupom;
    private String dataExpiracao;
    /**
     * "yyyy-MM-dd".
     */
    private String adquirido;
    private String file_name = "";
    private int file_size;
    private String url;

    public int getId() {
        return id;
    }

    public int getIdCupom() {
        return idCupom;
    }

    public int getIdGrupo() {
        return idGrupo;
    }

    public String getNome() {
        return nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getImg() {
        return img;
    }

    public String getValor() {
        return valor;
    }

    public String getValorST() {
        return valorST;
    }

    public String getTipoValor() {
        return tipoValor;
    }

    public int getTipo() {
        return tipo;
    }

    public String getCupom() {
        return cupom;
    }

    public String getDataExpiracao() {
        return dataExpiracao;
    }

    public String getAdquirido() {
        return adquirido;
    }

    public String getFile_name() {
        return file_name;
    }

    public int getFile_size() {
        return file_size;
    }

    public String getUrl() {
        return url;
    }
}
