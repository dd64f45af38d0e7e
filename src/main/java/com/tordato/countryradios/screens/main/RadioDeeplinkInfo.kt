/*
 * Holds a resolved radio deep link with its title and library state.
 */
package com.tordato.countryradios.screens.main

import com.garlano.mytuner.dataprovider.db.objects.Radio

data class RadioDeeplinkInfo(
    val id: Long,
    val title: String,
    val isFavorite: Boolean,
    val radio: Radio?,
)
