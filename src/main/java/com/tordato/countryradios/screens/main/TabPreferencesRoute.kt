package com.tordato.countryradios.screens.main

import androidx.navigation.NavDestination

/**
 * A null receiver or a null route yields false.
 */
fun NavDestination?.isTabPreferences() = hasTabPreferencesPath()

private fun NavDestination?.hasTabPreferencesPath() =
    this?.route?.contains("/tab_preferences") == true
