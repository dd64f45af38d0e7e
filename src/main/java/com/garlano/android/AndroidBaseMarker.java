/*
 * Declares an empty abstract class that has no fields or methods.
 */
package com.garlano.android;

public abstract class AndroidBaseMarker {
}
