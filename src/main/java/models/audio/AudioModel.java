/*
 * Declares an empty public class with no fields or methods.
 */
package models.audio;

public class AudioModel {
}
