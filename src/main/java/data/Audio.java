package data;

/**
 * An audio of the player's queue, kept by StorageUtil for the playback service. data is the
 * address of the audio (a file path from MediaStore or the url of a server audio).
 */
public class Audio {

    private int id;
    private String data;
    private String title;
    private String album;
    private String artist = "";
    private String date = "";

    /**
     * An audio found on the device. It has no server id, so id stays 0.
     */
    public Audio(String data, String title, String album, String artist) {
        this.data = data;
        this.title = title;
        this.album = album;
        this.artist = artist;
    }

    /**
     * An audio of the server playlist, with its server id and date.
     */
    public Audio(int id, String data, String album, String title, String date) {
        this.id = id;
        this.data = data;
        this.album = album;
        this.title = title;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }
}
