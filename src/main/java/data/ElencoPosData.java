package data;

/**
 * A squad position: the same item as PositonData, under the name the squad list uses.
 */
public class ElencoPosData extends PositonData {
}
