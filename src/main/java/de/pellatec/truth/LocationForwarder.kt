package de.pellatec.truth

import android.content.Context
import android.location.Location

/**
 * Forward the location to the tracker of the given [Context].
 * @see [handleUpdate].
 */
internal suspend inline fun forwardLocation(location: Location, context: Context) {
    GeoTruthService.getTracker(context).processLocation(location)
}
