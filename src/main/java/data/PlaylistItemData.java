package data;

/**
 * An audio of the playlist. audio holds the html the audio address is taken from; duracao is
 * handed to the player as text. Fields not in the reply stay null.
 */
public class PlaylistItemData {

    private int id;
    private String img;
    private String titulo;
    private String audio;
    private String dataHora;
    private String lyrics;
    private String duracao;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getAudio() {
        return audio;
    }

    public String getDataHora() {
        return dataHora;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getDuracao() {
        return duracao;
    }
}
