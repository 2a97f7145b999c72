package data;

/**
 * A player of a saved line-up. pos is the 1-based field position.
 */
public class PlayersData {

    private String img;
    private String nome;
    private int pos;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
