package data;

/**
 * A news banner. A non-null url is opened outside the app instead of the article; hasLast marks
 * the "see all" card that leads to the news centre.
 */
public class BannerData {

    private int id;
    private String url;
    private String share;
    private boolean hasLast = false;
    private String data;
    private String img;
    private String titulo = "";
    private String desc = "";
    private String cat = "";

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getShare() {
        return share;
    }

    public boolean isHasLast() {
        return hasLast;
    }

    public String getData() {
        return data;
    }

    public String getImg() {
        return img;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDesc() {
        return desc;
    }

    public String getCat() {
        return cat;
    }
}
