package de.pellatec.truth

import android.location.Location

/**
 * Validates incoming locations.
 */
interface LocationFilter {
    /**
     * Checks the given location against this filter.
     */
    fun accepts(location: Location): Boolean
    /**
     * Records the given [Location].
     */
    fun onLocation(location: Location)
}
