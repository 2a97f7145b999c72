package models.utils;

/**
 * A terms text: its type and the html of the documentation.
 */
public class RegulamentoModel {

    private int version;
    private String documentacao = "";

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDocumentacao() {
        return documentacao;
    }

    public void setDocumentacao(String documentacao) {
        this.documentacao = documentacao;
    }
}
