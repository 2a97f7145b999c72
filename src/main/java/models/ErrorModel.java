/*
 * Holds an error code and its text for the screens; the code starts at 0 and the text starts as an
 * empty string.
 */
package models;

public class ErrorModel {

    private int error;
    private String msg = "";

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
