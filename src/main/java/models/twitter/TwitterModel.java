/*
 * Declares an empty public class with no fields or methods.
 */
package models.twitter;

public class TwitterModel {

}
