package data;

/**
 * One of the 7 check-in cards (id 1 to 7). release is "yyyy-MM-dd HH:mm:ss", or "" or all zeros
 * when the card has no release time.
 */
public class DailyCheckinItensData {

    private int id;
    private boolean owned = false;
    private boolean block = false;
    private String release = "";
    private int coins = 0;

    public int getId() {
        return id;
    }

    public boolean isOwned() {
        return owned;
    }

    public boolean isBlock() {
        return block;
    }

    public String getRelease() {
        return release;
    }

    public int getCoins() {
        return coins;
    }
}
