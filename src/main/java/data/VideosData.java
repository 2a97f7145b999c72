/*
 * Holds one video entry with its title, image, embed and date texts, category data and display
 * values. Two int codes are exposed as booleans. Margin, limit, premium, last-item flag, category
 * name and category list can be written; the other fields have getters only.
 */
package data;

import java.util.ArrayList;

public class VideosData {

    /**
     * id and cat default to -1 and the other ints to 0, and the strings default to empty, so each
     * getter returns these values for fields never assigned.
     */
    private int id = -1;
    private String titulo = "";
    private String img = "";
    private String embed = "";
    private int std = 0;
    private String categoria = "";
    private int destaque = 0;
    private int cat = -1;

    /**
     * Both start at -1 until their setters are called.
     */
    private int margin = -1;
    private int limit = -1;


    private String dataHora = "";
    private String dataHoraF = "";
    private boolean premium = false;
    private boolean isLast = false;

    /**
     * Has no initializer, so getCategorias returns null until setCategorias is called.
     */
    private ArrayList<CategoriasVideosData> categorias;


    public int getId() {
        return id;
    }

    public int getCat() {
        return cat;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getImg() {
        return img;
    }

    public String getEmbed() {
        return embed;
    }

    /**
     * True only when std is exactly 1; any other value, including the default 0, gives false.
     */
    public boolean isStd() {
        return std == 1;
    }

    public String getCategoria() {
        return categoria;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getDataHora() {
        return dataHora;
    }

    /**
     * Same rule as isStd: the destaque code must equal exactly 1.
     */
    public boolean isDestaque() {
        return destaque == 1;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public ArrayList<CategoriasVideosData> getCategorias() {
        return categorias;
    }

    public void setCategorias(ArrayList<CategoriasVideosData> categorias) {
        this.categorias = categorias;
    }

    public String getDataHoraF() {
        return dataHoraF;
    }
}
