package com.tordato.countryradios.screens.main

import androidx.navigation.p_2

/**
 * A null receiver or a null o() yields false.
 */
fun p_2?.isTabPreferences() = hasTabPreferencesPath()

private fun p_2?.hasTabPreferencesPath() =
    this?.o()?.contains("/tab_preferences") == true
