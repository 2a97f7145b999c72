package models;

import java.io.Serializable;

/**
 * A media entry of a tweet: its type ("photo" or "video") and its image.
 */
public class Media implements Serializable {

    private String type = "";
    private String img = "";

    public String getType() {
        return type;
    }

    public String getImg() {
        return img;
    }
}
