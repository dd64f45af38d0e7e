/*
 * Abstract root of the geo failures. It extends Throwable directly rather than Exception.
 */
package de.pellatec.truth;

public abstract class GeoException extends Throwable {}
