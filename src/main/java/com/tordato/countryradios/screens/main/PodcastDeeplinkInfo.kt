/*
 * Holds a resolved podcast deep link; podcast is null when lookup fails.
 */
package com.tordato.countryradios.screens.main

import com.garlano.mytuner.dataprovider.db.objects.Podcast

data class PodcastDeeplinkInfo(
    val id: Long,
    val isFavorite: Boolean,
    val podcast: Podcast?,
)
