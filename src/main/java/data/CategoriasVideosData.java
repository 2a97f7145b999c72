package data;

/**
 * A video category, attached to the first video of the video home.
 */
public class CategoriasVideosData {
}
