/*
 * Pairs the upcoming games with their hide flag. The constructor boxes the int it is given, so
 * getHide never returns null for objects built through it.
 */
package models.nextgames;

import java.util.List;

import data.PartidaData;

/**
 * The next games, and hide: 1 hides their dates.
 */
public class NextGameModel {

    private Integer hide;
    private List<PartidaData> partidaData;

    public NextGameModel(int hide, List<PartidaData> partidaData) {
        this.hide = hide;
        this.partidaData = partidaData;
    }

    public Integer getHide() {
        return hide;
    }

    public List<PartidaData> getPartidaData() {
        return partidaData;
    }
}
