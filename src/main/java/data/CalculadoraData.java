package data;

import java.util.List;

/**
 * A recipe for the cost calculator: its ingredient groups and its yield per recipe (porc).
 * categorias starts as null until the recipe is parsed.
 */
public class CalculadoraData {

    private List<RecipeCategoriasData> categorias;
    private int porc = 0;

    public List<RecipeCategoriasData> getCategorias() {
        return categorias;
    }

    public int getPorc() {
        return porc;
    }
}
