/*
 * Declares a check of whether a location is accepted, plus a callback that receives locations.
 */
package de.pellatec.truth;

import android.location.Location;

public interface LocationFilter {
    boolean accepts(Location location);

    void onLocation(Location location);
}
