package de.pellatec.truth;

/**
 * GeoException subtype without fields or a message.
 */
public final class GeoUnavailableException extends GeoException {}
