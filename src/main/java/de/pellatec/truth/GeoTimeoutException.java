package de.pellatec.truth;

/**
 * GeoException subtype without fields. Instances differ only by class.
 */
public final class GeoTimeoutException extends GeoException {}
