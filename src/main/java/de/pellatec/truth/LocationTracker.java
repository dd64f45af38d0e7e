/*
 * Declares a tracker's operations: a config getter; suspend calls to process a location, refresh
 * the config, send pending events and flush; and starting a job for a trigger.
 */
package de.pellatec.truth;

import android.location.Location;

import kotlin.coroutines.Continuation;

public interface LocationTracker {
    Object flush(Continuation continuation);

    GeoTruthConfig getConfig();

    Object processLocation(Location location, Continuation continuation);

    Object refreshConfig(Continuation continuation);

    Object sendPendingEvents(Continuation continuation);

    kotlinx.coroutines.u0 startJob(LocationTrigger locationTrigger);
}
