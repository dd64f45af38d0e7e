/*
 * Declares location requests: a suspend one-shot lookup bounded by interval, priority and timeout;
 * a flow for a sampling config; and request and removal through a PendingIntent.
 */
package de.pellatec.truth;

import android.app.PendingIntent;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface LocationRequester {
    Object awaitLocation(long interval, int priority, long timeout, Continuation continuation);

    Flow observeLocations(SamplingConfig samplingConfig);

    kotlinx.coroutines.P removeUpdates(PendingIntent pendingIntent);

    kotlinx.coroutines.P requestUpdates(SamplingConfig samplingConfig, PendingIntent pendingIntent, boolean z);
}
