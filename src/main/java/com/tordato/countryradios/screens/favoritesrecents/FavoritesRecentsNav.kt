/*
 * Exposes the navigation action toward the favorites and recents screen through a companion
 * factory method.
 */
package com.tordato.countryradios.screens.favoritesrecents

import androidx.navigation.NavDirections
import com.tordato.countryradios.NavigationDirections

abstract class FavoritesRecentsNav {
    companion object {
        fun navigation(): NavDirections = NavigationDirections.favoritesRecents()
    }
}
