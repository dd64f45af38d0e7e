/*
 * Turns an incoming Uri into a NavigationTarget, or into null when the link is not understood, and
 * builds the custom-scheme radio link that the notifications use. http and https links are routed
 * by their first path segment, while custom-scheme links are routed by their host. Every parse
 * runs inside one runCatching, so a malformed link is logged and yields null instead of throwing.
 */
package com.tordato.countryradios.parsers.applinks

import android.net.Uri
import com.tordato.countryradios.parsers.model.NavigationTarget
import timber.log.Timber

// Parses http(s) app links and countryradios:// deep links into NavigationTarget values.
object AppLinkParser {

    fun parseUri(action: Uri): NavigationTarget? = runCatching {
        when (action.scheme) {
            "https", "http" -> parseAppPath(action.pathSegments.first(), action.pathSegments.subList(1, action.pathSegments.size), action)
            "countryradios" -> parseRadioOrPodcastLink(action.host!!, action.pathSegments, action)
            else -> null
        }
    }.getOrElse {
        Timber.e("Could not parse link: $action")
        null
    }

    /**
     * "nationals" and "home" map to the same target, and the optional second segment is passed on.
     */
    private fun parseTabLink(link: String, linkValue: String?): NavigationTarget? = when (link) {
        "nationals" -> NavigationTarget.OpenHomeTab(linkValue)
        "home" -> NavigationTarget.OpenHomeTab(linkValue)
        "stations" -> NavigationTarget.MenuStationsOrLocals
        "podcasts" -> NavigationTarget.MenuPodcasts
        else -> null
    }

    private fun parseRadioOrPodcastLink(link: String, pathSegments: List<String>, uri: Uri): NavigationTarget? {
        // Only read when the link targets a radio or podcast.
        val addFavorite by lazy { uri.getQueryParameter("add_favorite") == "1" }
        return when (link) {
            "radio" -> NavigationTarget.PlayRadio(pathSegments.first().toLong(), addFavorite)
            "podcasts" -> NavigationTarget.ShowPodcastEpisodes(pathSegments.first().toLong(), addFavorite)
            "tab" -> parseTabLink(pathSegments.first(), pathSegments.getOrNull(1))
            else -> null
        }
    }

    /**
     * Any first segment other than "podcasts" is taken as a radio identifier and passed on
     * unchecked. A "podcasts" link with no further segment throws, so parseUri returns null.
     */
    private fun parseAppPath(first: String, pathSegments: List<String>, uri: Uri): NavigationTarget? {
        val addFavorite = uri.getQueryParameter("add_favorite") == "1"
        return when {
            first == "podcasts" -> NavigationTarget.ShowPodcastEpisodes(pathSegments.first(), addFavorite)
            first.length > 0 -> NavigationTarget.PlayRadio(first, addFavorite)
            else -> null
        }
    }

    /**
     * The result round-trips through parseUri to PlayRadio(identifier, false), because the link
     * carries no add_favorite parameter.
     */
    fun buildRadioUri(identifier: Long): Uri = Uri.parse("countryradios://radio/$identifier")
}
