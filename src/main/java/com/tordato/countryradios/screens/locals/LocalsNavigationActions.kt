/*
 * Builds navigation directions for the two actions leaving the locals screen; each call wraps one
 * action ID in directions that carry no arguments.
 */
package com.tordato.countryradios.screens.locals

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

sealed class LocalsNavigationActions {

    companion object NavigationActionsFactory {
        fun primaryRoute(): NavDirections = ActionOnlyNavDirections(R.id.action_locals_primary)

        fun secondaryRoute(): NavDirections = ActionOnlyNavDirections(R.id.action_locals_secondary)
    }
}
