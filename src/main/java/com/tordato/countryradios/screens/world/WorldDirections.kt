/*
 * Supplies the two category navigation actions as argument-free NavDirections built from action
 * IDs; the private constructor leaves the companion functions as the only entry point.
 */
package com.tordato.countryradios.screens.world

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.tordato.countryradios.IdRes

class WorldDirections private constructor() {

    companion object {

        fun actionToTopByGenre(): NavDirections {
            return ActionOnlyNavDirections(IdRes.action_to_top_by_genre)
        }

        fun actionToTopByCountry(): NavDirections {
            return ActionOnlyNavDirections(IdRes.action_to_top_by_country)
        }
    }
}
