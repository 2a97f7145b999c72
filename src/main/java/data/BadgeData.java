package data;

/**
 * A badge of the profile grid. Only owned == 1 counts as owned; desc starts as null and is then
 * not shown.
 */
public class BadgeData {

    private int id;
    private String img;
    private int owned = 0;
    private String nome = "";
    private String desc;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getOwned() {
        return owned;
    }

    public String getNome() {
        return nome;
    }

    public String getDesc() {
        return desc;
    }
}
