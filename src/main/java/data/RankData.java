package data;

/**
 * A row of the ranking: position (rank), user and points (score). socioTorcedor is stored as an
 * int; only 1 counts as a member.
 */
public class RankData {

    private int id;
    private int rank;
    private String img;
    private String nome = "";
    private int socioTorcedor = 0;
    private int score = 0;

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public String getImg() {
        return img;
    }

    public String getNome() {
        return nome;
    }

    public boolean isSocioTorcedor() {
        return socioTorcedor == 1;
    }

    public int getScore() {
        return score;
    }
}
