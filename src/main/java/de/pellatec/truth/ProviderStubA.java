package de.pellatec.truth;

/**
 * A GeoException subtype that adds no members and is distinguished only by its class.
 */
public final class ProviderStubA extends GeoException {
}
