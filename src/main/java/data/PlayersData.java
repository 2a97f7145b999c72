package data;

import com.alvevan.spfcapp.EscalarTimeActivity;

/**
 * A player of a saved line-up: the line-up screen's own Players under the name the share screen
 * uses. pos is the 1-based field position.
 */
public class PlayersData extends EscalarTimeActivity.Players {
}
