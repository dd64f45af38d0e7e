/*
 * Implements LocationSource with no location provider behind it. Every flow is empty, the
 * lifecycle calls return Unit at once, processLocation and requestWithMode return null, and the
 * reported level and priority are fixed at High and HighAccuracy. Two methods delegate to the
 * LocationSource helper and pass this instance, so their results depend on the fixed answers given
 * here.
 */
package de.pellatec.truth;

import android.content.Context;
import android.location.Location;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public final class EmptyLocationSource implements LocationSource {
    @Override
    public Object ensureAvailable(Context context, Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Flow locationFlow() {
        return FlowKt.emptyFlow();
    }

    @Override
    public Object processLocation(Location location, Continuation continuation) {
        // Null is the immediate result of the suspend call, so callers get no processed location.
        return null;
    }

    @Override
    public Object requestWithMode(UpdateInterval updateInterval, Level state, Continuation continuation) {
        return null;
    }

    @Override
    public Flow statusFlow() {
        return FlowKt.emptyFlow();
    }

    @Override
    public Object startTracking(Context context, Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object stopTracking(UpdateInterval updateInterval, Continuation continuation) {
        // The helper receives this instance, so it sees the fixed level and priority reported
        // below.
        return LocationSource.TrackingFetcher.fetchIfCurrent(this, updateInterval, continuation);
    }

    @Override
    public Flow observeUpdates() {
        return FlowKt.emptyFlow();
    }

    @Override
    public Flow updatesFlow() {
        return FlowKt.emptyFlow();
    }

    @Override
    public GeoLocation buildRecord(Location location, LocationPriority fixStatus, Level policy, LocationSample snapshot) {
        // The location, fixStatus and policy arguments are ignored. Both coordinates are
        // Double.MAX_VALUE, the priority and level codes come from the fixed HighAccuracy and High
        // values, and the sixth field is empty. Only the tag and provider come from snapshot, and
        // both become null when snapshot is null.
        return new GeoLocation(Double.MAX_VALUE, Double.MAX_VALUE, LocationPriority.HighAccuracy.INSTANCE.getValue(), Level.High.INSTANCE.getCode(), snapshot != null ? snapshot.getTag() : null, "", snapshot != null ? snapshot.getProvider() : null);
    }

    @Override
    public Level getState() {
        return Level.High.INSTANCE;
    }

    @Override
    public Flow observeLocations(SamplingConfig config) {
        return FlowKt.emptyFlow();
    }

    @Override
    public LocationPriority getSettings() {
        return LocationPriority.HighAccuracy.INSTANCE;
    }

    @Override
    public Level.None getConnectedState() {
        return LocationSource.TrackingFetcher.defaultConfig(this);
    }
}
