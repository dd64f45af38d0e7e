/*
 * Describes the navigation action from the region list to region detail, carrying the region's id
 * and name. The action id selects the navigation action, and arguments packs both values into a
 * fresh Bundle each time it is read. Equality and hashing use both fields, so two directions with
 * the same id and name compare equal. The companion factory returns the plain NavDirections type,
 * which is what the list fragment hands to navigate.
 */
package com.tordato.countryradios.screens.regions

import android.os.Bundle
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

abstract class RegionsListFragmentDirections {
    class ActionToRegionDetail(
        val regionId: Long,
        val regionName: String,
    ) : NavDirections {
        override val actionId: Int = R.id.action_to_regionDetailFragment

        override val arguments: Bundle
            get() {
                return Bundle().apply {
                    // These key strings must match the argument names the destination reads.
                    putLong("argRegionId", this@ActionToRegionDetail.regionId)
                    putString("argRegionName", this@ActionToRegionDetail.regionName)
                }
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionToRegionDetail) return false

            if (regionId != other.regionId) return false
            if (regionName != other.regionName) return false

            return true
        }

        override fun hashCode(): Int {
            // Combines both fields so that directions that compare equal also hash equal; e.g. the
            // id's hash times 31, plus the name's hash.
            return 31 * regionId.hashCode() + regionName.hashCode()
        }

        override fun toString(): String {
            return "ActionToRegionDetailFragment(argRegionId=$regionId, argRegionName=$regionName)"
        }
    }

    companion object {
        fun actionToRegionDetail(
            regionId: Long,
            regionName: String,
        ): NavDirections = ActionToRegionDetail(regionId, regionName)
    }
}
