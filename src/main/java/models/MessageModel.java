/*
 * A notice for the screens: an id, which is 0 unless set, and a text that starts empty.
 */
package models;

public class MessageModel {

    private int id;
    private String msg = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
