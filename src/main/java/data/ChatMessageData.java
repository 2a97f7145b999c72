package data;

/**
 * A message of the contact chat (Fale Conosco). tipo 1 is a message from the club, any other
 * from the user; texto and img are null or empty when the message has none.
 */
public class ChatMessageData {

    private int id;
    private int tipo;
    private String texto;
    private String img;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String dataHora;

    public int getId() {
        return id;
    }

    public int getTipo() {
        return tipo;
    }

    public String getTexto() {
        return texto;
    }

    public String getImg() {
        return img;
    }

    public String getDataHora() {
        return dataHora;
    }
}
