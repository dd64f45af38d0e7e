/*
 * Turns LocationHelper's last known location into a Location2 of latitude and longitude, exposed
 * through a shared instance.
 */
package com.garlano.ituner.usecases.location;

import com.garlano.ituner.location.GeoLocation;
import com.garlano.ituner.location.LocationHelper;
import com.garlano.mytuner.dataprovider.db.objects.Location2;

public final class LocationUseCase {

    public static final LocationUseCase instance = new LocationUseCase();

    public final Location2 getCurrentLocation() {
        GeoLocation currentLocation = LocationHelper.getLastKnownLocation();
        // With no last known location the result is null rather than a default point, so callers
        // must handle null.
        Location2 loc = currentLocation != null
                ? new Location2(currentLocation.getLatitude(), currentLocation.getLongitude())
                : null;
        return loc;
    }
}
