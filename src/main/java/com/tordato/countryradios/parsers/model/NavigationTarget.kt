/*
 * Closed set of navigation destinations that callers can handle exhaustively; the two content
 * targets identify their item either by numeric ID or by website slug.
 */
package com.tordato.countryradios.parsers.model

sealed interface NavigationTarget {
    data object MenuPodcasts : NavigationTarget
    data object MenuStationsOrLocals : NavigationTarget

    data class PlayRadio(
        val eitherRadioID: Long?,
        val eitherWebsiteSlug: String?,
        val addFavorite: Boolean,
    ) : NavigationTarget {
        /**
         * Each secondary constructor fills exactly one of ID or slug and sets the other to null.
         */
        constructor(radioID: Long, addFavorite: Boolean): this(radioID, null, addFavorite)
        constructor(slug: String, addFavorite: Boolean): this(null, slug, addFavorite)
    }

    data class ShowPodcastEpisodes(
        val eitherPodcastID: Long?,
        val eitherWebsiteSlug: String?,
        val addFavorite: Boolean,
    ) : NavigationTarget {
        constructor(podcastID: Long, addFavorite: Boolean): this(podcastID, null, addFavorite)
        constructor(slug: String, addFavorite: Boolean): this(null, slug, addFavorite)
    }

    data class OpenHomeTab(val tabKey: String?) : NavigationTarget

    data object PresentBuyPro : NavigationTarget
}
