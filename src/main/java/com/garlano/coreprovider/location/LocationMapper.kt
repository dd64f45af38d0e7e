/*
 * Shared helpers: the error for missing location permission, and a conversion that keeps only a
 * Location's latitude and longitude.
 */
package com.garlano.coreprovider.location

import android.location.Location

internal fun permissionException() = RuntimeException(
    "LocationProvider error, COARSE and FINE permissions were not granted"
)

internal fun mapLocation(location: Location): LocationData {
    return LocationData(latitude = location.latitude, longitude = location.longitude)
}
