/*
 * Declares an activity that adds nothing to MainActivity's own behaviour.
 */
package com.alvevan.spfcapp;

public class RegistrarActivity extends MainActivity {

}
