/*
 * Declares a single lookup that takes a Location and a Kotlin continuation and returns an untyped
 * result.
 */
package de.pellatec.truth;

import android.location.Location;

public interface CellLookupSource {
  Object resolveLocation(Location location, kotlin.coroutines.Continuation continuation);
}
