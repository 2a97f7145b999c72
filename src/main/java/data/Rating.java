package data;

/**
 * What the rating screen shows for a number of stars. showInput 1 shows the comment field, a
 * store other than 0 offers to rate the app in the store.
 */
public class Rating {

    private int star;
    private String titulo = "";
    private String msg = "";
    private String img;
    private int showInput = 0;
    private int store = 0;

    public int getStar() {
        return star;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getMsg() {
        return msg;
    }

    public String getImg() {
        return img;
    }

    public int getShowInput() {
        return showInput;
    }

    public int getStore() {
        return store;
    }
}
