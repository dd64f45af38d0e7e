/*
 * Turns string extras, from a Bundle or any key lookup, into one NavigationTarget or null. Keys
 * are checked in a fixed priority: radio, podcasts, tab, then present. The first key that is
 * present decides the result, even when its value is not recognised.
 */
package com.tordato.countryradios.parsers.messaging

import android.os.Bundle
import com.tordato.countryradios.parsers.model.NavigationTarget

object BundleNavigationParser {

    fun fromBundle(extras: Bundle): NavigationTarget? =
        parseTarget { key -> extras.getString(key) }

    fun parseTarget(readExtra: (String) -> String?): NavigationTarget? {
        // runCatching turns a non-numeric radio or podcast value into null for the whole call; for
        // example radio="abc" gives null even when a valid tab extra is also present.
        return runCatching {
            val eitherRadioID = readExtra("radio")?.toLong()
            if (eitherRadioID != null)
                return NavigationTarget.PlayRadio(
                    radioID = eitherRadioID,
                    addFavorite = false
                )

            val eitherPodcastID = readExtra("podcasts")?.toLong()
            if (eitherPodcastID != null)
                return NavigationTarget.ShowPodcastEpisodes(
                    podcastID = eitherPodcastID,
                    addFavorite = false
                )

            val tab = readExtra("tab")
            if (tab != null)
                return when (tab) {
                    "home", "nationals" -> NavigationTarget.OpenHomeTab(tabKey = readExtra("home_tab_key"))
                    "podcasts" -> NavigationTarget.MenuPodcasts
                    "stations" -> NavigationTarget.MenuStationsOrLocals
                    else -> null
                }

            val present = readExtra("present")
            if (present != null)
                return if (present == "pro_version") NavigationTarget.PresentBuyPro
                else null

            null
        }.getOrNull()
    }
}
