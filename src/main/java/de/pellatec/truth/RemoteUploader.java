/*
 * Declares suspend uploads, either of a raw payload or of a GeoLocation with an IP preference, and
 * a load of pending data.
 */
package de.pellatec.truth;

import kotlin.coroutines.Continuation;

public interface RemoteUploader {
    Object loadPending(Continuation continuation);

    Object uploadPayload(String str, Continuation continuation);

    Object uploadRecord(GeoLocation geoLocation, SortingDns.IpPreference ipPreference, Continuation continuation);
}
