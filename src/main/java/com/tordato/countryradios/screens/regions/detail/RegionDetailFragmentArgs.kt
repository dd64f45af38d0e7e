/*
 * Rebuilds the region detail arguments from a Bundle, and throws IllegalArgumentException when the
 * id or name is missing or the name is null.
 */
package com.tordato.countryradios.screens.regions.detail

import android.os.Bundle

/**
 * Navigation arguments of the region detail screen.
 */
data class RegionDetailFragmentArgs(
    val argRegionId: Long,
    val argRegionName: String,
) {

    companion object {
        fun fromBundle(bundle: Bundle): RegionDetailFragmentArgs {
            bundle.setClassLoader(RegionDetailFragmentArgs::class.java.classLoader)

            // Checked first because getLong returns 0 for a missing key, which would pass as a
            // real id.
            if (!bundle.containsKey("argRegionId")) {
                throw IllegalArgumentException("Required argument \"argRegionId\" is missing and does not have an android:defaultValue")
            }

            val regionId: Long = bundle.getLong("argRegionId")

            if (!bundle.containsKey("argRegionName")) {
                throw IllegalArgumentException("Required argument \"argRegionName\" is missing and does not have an android:defaultValue")
            }

            val regionName: String? = bundle.getString("argRegionName")
            // A key can be present yet hold null, e.g. after putString("argRegionName", null),
            // which containsKey alone lets through.
            if (regionName == null) {
                throw IllegalArgumentException("Argument \"argRegionName\" is marked as non-null but was passed a null value.")
            }

            return RegionDetailFragmentArgs(regionId, regionName)
        }
    }
}
