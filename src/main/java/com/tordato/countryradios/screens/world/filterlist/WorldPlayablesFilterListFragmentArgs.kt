/*
 * Rebuilds the filter list screen's arguments from a Bundle, as the counterpart of
 * ActionToFilterList.arguments. Every key must be present, or IllegalArgumentException is thrown.
 * The genre and country ids may hold null, but argName may not.
 */
package com.tordato.countryradios.screens.world.filterlist

import android.os.Bundle

public data class WorldPlayablesFilterListFragmentArgs(
  public val genreId: String?,
  public val countryId: String?,
  public val argName: String,
) {
  public companion object {
    public fun fromBundle(bundle: Bundle): WorldPlayablesFilterListFragmentArgs {
      // Sets the Bundle's class loader before any read so that unparcelling uses this class's
      // loader.
      bundle.classLoader = WorldPlayablesFilterListFragmentArgs::class.java.classLoader
      val __argGenreId : String?
      if (bundle.containsKey("argGenreId")) {
        __argGenreId = bundle.getString("argGenreId")
      } else {
        throw IllegalArgumentException("Required argument \"argGenreId\" is missing and does not have an android:defaultValue")
      }
      val __argCountryId : String?
      if (bundle.containsKey("argCountryId")) {
        __argCountryId = bundle.getString("argCountryId")
      } else {
        throw IllegalArgumentException("Required argument \"argCountryId\" is missing and does not have an android:defaultValue")
      }
      val __argName : String?
      if (bundle.containsKey("argName")) {
        __argName = bundle.getString("argName")
        // Example: argName present with a null value is rejected here. A present but null
        // argGenreId is accepted and passed on.
        if (__argName == null) {
          throw IllegalArgumentException("Argument \"argName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"argName\" is missing and does not have an android:defaultValue")
      }
      return WorldPlayablesFilterListFragmentArgs(__argGenreId, __argCountryId, __argName)
    }
  }
}
