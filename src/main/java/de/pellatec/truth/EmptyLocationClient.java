/*
 * Implements LocationClient with Play services tasks that are already complete with a null result.
 * Requests, removals and location lookups all succeed at once and deliver no location. Callers
 * awaiting getLastLocation or getCurrentLocation must handle a null result, and this class never
 * invokes the callbacks or PendingIntents passed to it.
 */
package de.pellatec.truth;

import android.app.PendingIntent;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class EmptyLocationClient implements LocationClient {
    @Override
    public Task getCurrentLocation(int priority, CancellationToken cancellationToken) {
        // Tasks.forResult produces a successful task, so success listeners run with null and
        // failure listeners never run.
        return Tasks.forResult(null);
    }

    @Override
    public Task getLastLocation() {
        return Tasks.forResult(null);
    }

    @Override
    public Task removeLocationUpdates(PendingIntent pendingIntent) {
        return Tasks.forResult(null);
    }

    @Override
    public Task removeLocationUpdates(LocationCallback locationCallback) {
        return Tasks.forResult(null);
    }

    @Override
    public Task requestLocationUpdates(SamplingConfig samplingConfig, LocationCallback locationCallback, Looper looper) {
        return Tasks.forResult(null);
    }

    @Override
    public Task requestPendingLocationUpdates(SamplingConfig samplingConfig, PendingIntent pendingIntent) {
        return Tasks.forResult(null);
    }
}
