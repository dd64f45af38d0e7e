package de.pellatec.truth;

/**
 * GeoException subtype with no extra state of its own.
 */
public final class GeoLookupException extends GeoException {}
