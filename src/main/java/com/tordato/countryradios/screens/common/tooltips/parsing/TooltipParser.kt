/*
 * Turns a backend tooltip JSON config into a list of TooltipData. parseTooltips needs a parsable
 * root object, a top-level enabled flag set to true and a "tooltips" array, otherwise it returns
 * an empty list. It runs parseTooltip on each object entry, which uses parseScreenType to map the
 * screen string. Entries that are not objects or that parseTooltip rejects are dropped.
 */
package com.tordato.countryradios.screens.common.tooltips.parsing

import android.net.Uri
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.HighlightHomeTab
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.HighlightMenuFavorites
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.HighlightMenuPodcasts
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.HighlightPreferences
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.ScreenType
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.Unknown
import org.json.JSONObject

object TooltipParser {

    val emptyTooltips: List<TooltipData> = emptyList()

    /**
     * Parses JSON string to list of TooltipData.
     * Returns empty list if parsing fails or no valid tooltips.
     */
    fun parseTooltips(json: String): List<TooltipData> {
        // Malformed text such as "" or an array root like "[]" gives an empty list instead of an
        // exception.
        val root = try {
            JSONObject(json)
        } catch (_: Throwable) {
            return emptyList()
        }

        // A missing flag counts as disabled.
        val enabled = root.optBoolean(KEY_ENABLED, false)
        if (!enabled) return emptyTooltips

        val tooltipsArray = root.optJSONArray(KEY_TOOLTIPS) ?: return emptyTooltips

        val result = ArrayList<TooltipData>()
        for (i in 0 until tooltipsArray.length()) {
            val tooltipJson = tooltipsArray.optJSONObject(i) ?: continue
            parseTooltip(tooltipJson)?.let { result.add(it) }
        }

        // Returns a read-only copy of the collected entries.
        return result.toList()
    }

    /**
     * Parse screenType string into sealed ScreenType.
     *
     * Supports:
     * - "home?tab_key=<key>"
     * - "home?tab_name=<tabName>"
     * - "home?tab_position=<N>"
     * - "preferences", "favorites", "podcasts"
     */
    fun parseScreenType(screenTypeName: String): ScreenType {
        // Lowercased only for matching, so "Favorites" and "Home?..." match. Uri.parse gets the
        // original string, so query values keep their case and parameter names stay
        // case-sensitive.
        val base = screenTypeName.lowercase()
        return when {
            base == "podcasts" -> HighlightMenuPodcasts
            base == "favorites" -> HighlightMenuFavorites
            base == "preferences" -> HighlightPreferences
            base.startsWith("home") -> {
                // "home?tab_key=news" yields tab key "news", "home?tab_position=2" yields position
                // 2, and a plain "home" yields Unknown.
                val uri = Uri.parse(screenTypeName)
                // The lazy delegates read later parameters only when earlier ones are absent.
                // Because delegated locals cannot be smart-cast, the branches below use !!.
                val tabKey by lazy { uri.getQueryParameter("tab_key") }
                val tabName by lazy { uri.getQueryParameter("tab_name") }
                // A non-numeric value such as "x" becomes null and falls through to Unknown.
                val tabPos by lazy { uri.getQueryParameter("tab_position")?.toIntOrNull() }
                when {
                    // When several parameters are present, the key wins over the name, and the
                    // name over the position.
                    tabKey != null -> HighlightHomeTab.forTabKey(tabKey!!)
                    tabName != null -> HighlightHomeTab.forTabName(tabName!!)
                    tabPos != null -> HighlightHomeTab.forTabPosition(tabPos!!)
                    else -> Unknown
                }
            }

            else -> Unknown
        }
    }

    /**
     * Returns null for a disabled entry, a blank message, or a missing or negative sessionNumber;
     * unrecognised screen types are kept as Unknown.
     */
    fun parseTooltip(json: JSONObject): TooltipData? {
        val enabled = json.optBoolean(KEY_ENABLED, false)
        if (!enabled) return null

        val message = json.optString(KEY_MESSAGE, "")
        if (message.isBlank()) return null

        // The -1 default rejects a missing number, while 0 is accepted.
        val sessionNumber = json.optInt(KEY_SESSION_NUMBER, -1)
        if (sessionNumber < 0) return null

        val screenTypeStr = json.optString(KEY_SCREEN_TYPE, "")
        // A missing screenType becomes "" and then Unknown, whose empty preferenceKey turns off
        // show-once tracking in showBalloon.
        val screenType = parseScreenType(screenTypeStr)

        // enabled is always true here because disabled entries returned earlier.
        return TooltipData(
            enabled = true,
            message = message,
            showOnSessionNumber = sessionNumber,
            screenType = screenType
        )
    }

    // JSON keys for parsing BE tooltip config
    private const val KEY_ENABLED = "enabled"
    private const val KEY_MESSAGE = "message"
    private const val KEY_SESSION_NUMBER = "sessionNumber"
    private const val KEY_SCREEN_TYPE = "screenType"
    private const val KEY_TOOLTIPS = "tooltips"
}
