/*
 * Holds one ingredient group of the calculator, its id, its name and its ingredients, all set by
 * the constructor; afterwards only the ingredient list can be replaced, through setIngs.
 */
package data;

import java.util.List;

/**
 * An ingredient group of the calculator.
 */
public class RecipeCategoriasData {

    private int idcat;
    private String cat;
    private List<IngredienteData> ings;

    public RecipeCategoriasData(int idcat, String cat, List<IngredienteData> ings) {
        this.idcat = idcat;
        this.cat = cat;
        this.ings = ings;
    }

    public int getIdcat() {
        return idcat;
    }

    public String getCat() {
        return cat;
    }

    public List<IngredienteData> getIngs() {
        return ings;
    }

    public void setIngs(List<IngredienteData> ings) {
        this.ings = ings;
    }
}
