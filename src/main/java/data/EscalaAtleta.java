package data;

/**
 * A player of the fans' line-up: the share of votes (perc, in %) his position got.
 */
public class EscalaAtleta {

    private String name = "";
    private String img;
    private int perc = 0;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getPerc() {
        return perc;
    }
}
