package data;

/**
 * A store banner. It comes in two shapes: the home and side-menu banners (img or icon, tittle,
 * color, t, v, id, embed, link) and the line-up sponsor (img, cor, embed, url).
 */
public class BannerLojaData {

    private int id;
    private String img;
    private String icon;
    private String tittle = "";
    /**
     * Colours are hex, with or without '#'; empty means no colour.
     */
    private String color = "";
    private String cor = "";
    /**
     * The push type the banner leads to. The -1 default means none, so the banner opens its link.
     */
    private int t = -1;
    /**
     * The push id sent with t.
     */
    private int v;
    /**
     * null opens link outside the app. The home and menu banners open any non-null embed in the
     * in-app browser, the sponsor only "1".
     */
    private String embed;
    private String link;
    private String url;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getIcon() {
        return icon;
    }

    public String getTittle() {
        return tittle;
    }

    public String getColor() {
        return color;
    }

    public String getCor() {
        return cor;
    }

    public int getT() {
        return t;
    }

    public int getV() {
        return v;
    }

    public String getEmbed() {
        return embed;
    }

    public String getLink() {
        return link;
    }

    public String getUrl() {
        return url;
    }
}
