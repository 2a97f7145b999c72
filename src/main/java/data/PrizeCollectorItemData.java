package data;

/**
 * An entry of the check-in items list (DailyCheckinData.items). None of its fields are read.
 */
public class PrizeCollectorItemData {
}
