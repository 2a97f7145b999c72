package data;

import java.util.List;

/**
 * A campaign card: the tutorial video (url), the terms (an address, replaced by the text it
 * returns), the coupons collected (score), the grid columns (cols), the prizes (items) and, when
 * above 0, the days to the reset.
 */
public class VoucherData {

    private String url;
    private String terms;
    private int score = 0;
    private int cols = 0;
    private int reset = 0;
    private List<VoucherItemData> items;

    public String getUrl() {
        return url;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public int getScore() {
        return score;
    }

    public int getCols() {
        return cols;
    }

    public int getReset() {
        return reset;
    }

    public List<VoucherItemData> getItems() {
        return items;
    }
}
