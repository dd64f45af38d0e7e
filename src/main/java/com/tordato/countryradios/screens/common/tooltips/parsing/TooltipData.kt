package com.tordato.countryradios.screens.common.tooltips.parsing

/**
 * Parsed representation of a tooltip from BE.
 */
data class TooltipData(
    val enabled: Boolean,
    val message: String,
    val showOnSessionNumber: Int,
    val screenType: ScreenType,
) {
    sealed interface ScreenType
    data class HighlightHomeTab(
        val tabKey: String?,
        val tabName: String?,
        val tabPosition: Int?,
    ) : ScreenType {
        /**
         * Each factory sets exactly one of the three fields, leaving the others null.
         */
        companion object HomeTabFactory {
            fun forTabKey(tabKey: String) = HighlightHomeTab(tabKey, null, null)
            fun forTabName(tabName: String) = HighlightHomeTab(null, tabName, null)
            fun forTabPosition(tabPosition: Int) = HighlightHomeTab(null, null, tabPosition)
        }
    }

    data object HighlightMenuFavorites : ScreenType {
        override fun toString() = "HighlightMenuFavorites"
    }

    data object HighlightMenuPodcasts : ScreenType {
        override fun toString() = "HighlightMenuPodcasts"
    }

    data object HighlightPreferences : ScreenType {
        override fun toString() = "HighlightPreferences"
    }

    data object Unknown : ScreenType {
        override fun toString() = "Unknown"
    }

    /**
     * Returns the preference key used by the Balloon library to track
     * how many times this tooltip has been shown.
     *
     * Uses a descriptive prefix based on the screen type:
     * - Home tabs: "pref_key_tooltip_home_key_{value}", "pref_key_tooltip_home_name_{value}", "pref_key_tooltip_home_pos_{value}"
     * - Other screens: "pref_key_tooltip_{screenType}"
     * - Unknown screens: ""
     */
    val preferenceKey: String
        get() {
            // The empty key is what makes showBalloon skip show-count tracking for Unknown.
            if (screenType == Unknown) return ""

            val screenPath = when (val type = screenType) {
                is HighlightHomeTab -> when {
                    // Precedence is key, then name, then position, the same order the parser
                    // checks. For example, forTabPosition(2) gives "pref_key_tooltip_home_pos_2".
                    // The "home" fallback is reachable only through the constructor with all
                    // nulls.
                    type.tabKey != null -> "home_key_${type.tabKey}"
                    type.tabName != null -> "home_name_${type.tabName}"
                    type.tabPosition != null -> "home_pos_${type.tabPosition}"
                    else -> "home"
                }

                HighlightMenuFavorites -> "favorites"
                HighlightMenuPodcasts -> "podcasts"
                HighlightPreferences -> "preferences"
                // This branch is unreachable after the early return. It exists only to keep the
                // when exhaustive.
                Unknown -> ""
            }
            return "pref_key_tooltip_$screenPath"
        }
}
