package data;

/**
 * A campaign prize, or a redeemed one. qtd is the number of coupons it takes, which is also its
 * 1-based place on the grid, or the number redeemed.
 */
public class VoucherItemData {

    private int id;
    private int qtd = 0;
    private String title = "";
    private String subtitle;

    public int getId() {
        return id;
    }

    public int getQtd() {
        return qtd;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
