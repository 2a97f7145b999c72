package data;

/**
 * A squad player: the same athlete as AtletaData, under the name the squad list uses.
 */
public class ElencoData extends AtletaData {
}
