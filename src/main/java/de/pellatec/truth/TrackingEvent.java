/*
 * A marker interface for events that EventJsonMapper serializes to JSON according to their
 * concrete type.
 */
package de.pellatec.truth;

public interface TrackingEvent {
}
