/*
 * Provides a LocationTracker in which nothing is carried out: every suspend operation returns Unit
 * at once, and every collaborator is an inert implementation. Its inline uploader answers each
 * call with a LocationResult2.Failure whose message is the key passed to the constructor, so
 * anything inspecting upload results sees failure. The configuration is created once, at
 * construction.
 */
package de.pellatec.truth;

import android.location.Location;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class DefaultLocationTracker implements LocationTracker {
    /**
     * Also serves as the tag: getTag returns it, and the stub uploader uses it as each exception
     * message.
     */
    public final String apiKey;
    public final LocationFilter locationCache;
    public final GeoTruthConfig settings;
    public final RemoteUploader remoteDataSource;
    public final SettingsStore providerSettings;
    public final ConditionChecker permissionState;
    public final LocationSource locationSource;

    public DefaultLocationTracker(String apiKey) {
        this.apiKey = apiKey;
        this.locationCache = new RecentLocationTimes(0, 1, null);
        this.providerSettings = new EmptyProviderSettings();
        // Each method returns the Failure directly instead of suspending, so the caller receives
        // it as the immediate result of the call.
        this.remoteDataSource = new RemoteUploader() {
            @Override
            public Object uploadPayload(String value, Continuation continuation) {
                return new LocationResult2.Failure(new IllegalStateException(DefaultLocationTracker.this.getTag()));
            }

            @Override
            public Object loadPending(Continuation continuation) {
                return new LocationResult2.Failure(new IllegalStateException(DefaultLocationTracker.this.getTag()));
            }

            @Override
            public Object uploadRecord(GeoLocation geoLocation, SortingDns.IpPreference ipPreference, Continuation continuation) {
                return new LocationResult2.Failure(new IllegalStateException(DefaultLocationTracker.this.getTag()));
            }
        };
        // Taken from the default factory once; getConfig returns this same instance on every call.
        this.settings = GeoTruthConfig.DEFAULT_FACTORY.createDefault();
        // DeniedPermissions answers false to every check, so any gate that consults this field
        // refuses.
        this.permissionState = new DeniedPermissions();
        this.locationSource = new EmptyLocationSource();
    }


    public final String getTag() {
        return apiKey;
    }


    @Override
    public GeoTruthConfig getConfig() {
        return settings;
    }

    @Override
    public kotlinx.coroutines.u0 startJob(LocationTrigger trigger) {
        // The trigger argument is ignored.
        return kotlinx.coroutines.x0.b(null, 1, null);
    }


    @Override
    public Object processLocation(Location location, Continuation continuation) {
        // Returning Unit.INSTANCE completes the suspend call immediately, leaving the location
        // untouched.
        return Unit.INSTANCE;
    }

    @Override
    public Object sendPendingEvents(Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object refreshConfig(Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object flush(Continuation continuation) {
        return Unit.INSTANCE;
    }

}
