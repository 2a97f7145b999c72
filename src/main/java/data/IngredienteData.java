package data;

/**
 * An ingredient of the calculator: its price per kg (prc), its weight in grams (qtd) and the cost
 * of that weight (total).
 */
public class IngredienteData {

    private int id;
    private String ing;
    private float prc;
    private float qtd;
    private float total;

    public IngredienteData(int id, String ing, float prc, float qtd, float total) {
        this.id = id;
        this.ing = ing;
        this.prc = prc;
        this.qtd = qtd;
        this.total = total;
    }

    public int getId() {
        return id;
    }

    public String getIng() {
        return ing;
    }

    public float getPrc() {
        return prc;
    }

    public float getQtd() {
        return qtd;
    }

    public void setQtd(float qtd) {
        this.qtd = qtd;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }
}
