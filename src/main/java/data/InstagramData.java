package data;

/**
 * A story: its image, and the address of its video when it has one (else null).
 */
public class InstagramData {

    private String display_url;
    private String video_src;

    public String getDisplay_url() {
        return display_url;
    }

    public String getVideo_src() {
        return video_src;
    }
}
