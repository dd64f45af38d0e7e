/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.garlano.ituner.preference;

public abstract class PreferenceBase {
}
