/*
 * Holds one daily check-in as plain state: identity and text fields, bonus and completion
 * counters, two separately stored prize collections, and UI flags and texts. Every accessor reads
 * or writes a single field. The only derived value is isCompleted, which is computed from the int
 * counter rather than from the boolean flag.
 */
package data;

import java.util.List;

public class DailyCheckinData {

    /**
     * Capitalised field name; setStatus assigns it directly because the parameter name differs
     * only in case.
     */
    private int Status;

    private String msg = "";
    private int id;
    private String title;
    private int bonus = 0;
    /**
     * Kept apart from the isComplete flag, and setting one never changes the other.
     */
    private int completed = 0;
    private String reset;

    /**
     * Left null until setItems is called, and independent of the itens array declared further
     * down.
     */
    private List<PrizeCollectorItemData> items;

    private boolean isComplete = false;
    private boolean isResgatado = false;
    private boolean hasCardToOpen = false;
    private int cardToOpen = 0;
    private int cardsToOpen = 0;
    private String bonusText = "";
    private String cardRestantesText = "";

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getReset() {
        return reset;
    }

    public void setReset(String reset) {
        this.reset = reset;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public List<PrizeCollectorItemData> getItems() {
        return items;
    }

    public void setItems(List<PrizeCollectorItemData> items) {
        this.items = items;
    }

    /**
     * Returns the stored boolean flag as it was last set; it is not derived from the completed
     * counter.
     */
    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isHasCardToOpen() {
        return hasCardToOpen;
    }

    public void setHasCardToOpen(boolean hasCardToOpen) {
        this.hasCardToOpen = hasCardToOpen;
    }

    public boolean isResgatado() {
        return isResgatado;
    }

    public void setResgatado(boolean resgatado) {
        isResgatado = resgatado;
    }

    public String getBonusText() {
        return bonusText;
    }

    public void setBonusText(String bonusText) {
        this.bonusText = bonusText;
    }

    public String getCardRestantesText() {
        return cardRestantesText;
    }

    public void setCardRestantesText(String cardRestantesText) {
        this.cardRestantesText = cardRestantesText;
    }

    /**
     * A second prize collection, held as an array, that stays null until setItens is called.
     */
    private DailyCheckinItensData[] itens;



    public DailyCheckinItensData[] getItens() {
        return itens;
    }

    public void setItens(DailyCheckinItensData[] itens) {
        this.itens = itens;
    }

    /**
     * True only when completed is exactly 1, so a count of 0 or 2 both give false.
     */
    public boolean isCompleted() {
        return completed == 1;
    }


}
