package data;

/**
 * A notification, or a banner routed as one. tipo is the push type and id the item it opens;
 * idPush is reported back when it is opened.
 */
public class NotificationData {

    private int idPush;
    private int tipo;
    private int id;
    private int v;
    private String titulo;

    public NotificationData(int idPush, int id, int tipo) {
        this.idPush = idPush;
        this.id = id;
        this.tipo = tipo;
    }

    public int getIdPush() {
        return idPush;
    }

    public int getTipo() {
        return tipo;
    }

    public int getId() {
        return id;
    }

    public int getV() {
        return v;
    }

    public String getTitulo() {
        return titulo;
    }
}
