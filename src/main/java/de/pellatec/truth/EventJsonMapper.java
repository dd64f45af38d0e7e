/*
 * Routes a TrackingEvent to the JSON mapper for its concrete type: config, location or result. Any
 * other implementation, or null, throws NoWhenBranchMatchedException, so a new event type needs
 * its own branch here before it can be serialized.
 */
package de.pellatec.truth;

import com.google.gson.JsonObject;

import kotlin.NoWhenBranchMatchedException;

public abstract class EventJsonMapper {
    public static final JsonObject toJson(TrackingEvent trackingEvent) {
        if (trackingEvent instanceof GeoTruthConfig) {
            return ConfigJsonMapper.toJson((GeoTruthConfig) trackingEvent);
        }
        if (trackingEvent instanceof GeoLocation) {
            return LocationSnapshotJson.toJson((GeoLocation) trackingEvent);
        }
        if (trackingEvent instanceof GeoResult) {
            return ResultLogger.toJson((GeoResult) trackingEvent);
        }
        throw new NoWhenBranchMatchedException();
    }
}
