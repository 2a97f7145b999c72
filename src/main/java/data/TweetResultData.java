package data;

import java.io.Serializable;
import java.util.List;

import models.Media;

/**
 * A tweet. date is the time it was posted, in milliseconds, or null when unknown. media must
 * hold at least one entry.
 */
public class TweetResultData implements Serializable {

    private long id;
    private String text = "";
    private String authorName = "";
    private String authorAccount = "";
    private String authorImageUrl = "";
    private Long date;
    private List<Media> media;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorAccount() {
        return authorAccount;
    }

    public String getAuthorImageUrl() {
        return authorImageUrl;
    }

    public Long getDate() {
        return date;
    }

    public List<Media> getMedia() {
        return media;
    }
}
