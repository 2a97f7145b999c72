/*
 * Pairs the squad's position list with its player list. Both lists are kept as given, so later
 * changes to them show through the getters.
 */
package models.elenco;

import java.util.List;

import data.ElencoData;
import data.ElencoPosData;

/**
 * The squad: its positions and its players.
 */
public class ElencoModel {

    private List<ElencoPosData> pos;
    private List<ElencoData> itens;

    public ElencoModel(List<ElencoPosData> pos, List<ElencoData> itens) {
        this.pos = pos;
        this.itens = itens;
    }

    public List<ElencoPosData> getPos() {
        return pos;
    }

    public List<ElencoData> getItens() {
        return itens;
    }
}
