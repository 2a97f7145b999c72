package data;

/**
 * The "reward" of a quiz answer reply. It is kept but none of its fields are read.
 */
public class RewardedAds {
}
