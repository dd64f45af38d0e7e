/*
 * Shows at most one remote-configured tooltip per call. The current session count picks the first
 * tooltip whose showOnSessionNumber matches, and its eligibility is checked off the main thread.
 * It is then shown on the main thread through the MainActivity method that matches its screen
 * type.
 */
package com.tordato.countryradios.screens.common.tooltips

import com.garlano.ituner.BaseApplication
import com.tordato.countryradios.remoteconfig.RemoteConfigManager
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object TooltipManager {
    private fun isEligible(activity: MainActivity, tooltip: TooltipData): Boolean {
        if (!tooltip.enabled) return false
        val preferenceKey = tooltip.preferenceKey
        return TooltipBalloons.shouldShowTooltip(activity, preferenceKey)
    }

    /**
     * The session count from the app usage tracker is the key matched against showOnSessionNumber.
     */
    private fun getTooltipId(): Int {
        return BaseApplication.getInstance().appUsageTrackerModule.sessionCount
    }

    private fun display(activity: MainActivity, tooltip: TooltipData) {
        val preferenceKey = tooltip.preferenceKey
        // Eligibility is checked again here, on the main thread, right before showing.
        if (!TooltipBalloons.shouldShowTooltip(activity, preferenceKey)) {
            return
        }
        when (tooltip.screenType) {
            is TooltipData.HighlightHomeTab -> activity.showParsedTooltip(tooltip.message, tooltip.screenType, preferenceKey)
            TooltipData.HighlightMenuFavorites -> activity.showFavoritesTooltip(tooltip.message, preferenceKey)
            TooltipData.HighlightMenuPodcasts -> activity.showPodcastsTooltip(tooltip.message, preferenceKey)
            TooltipData.HighlightPreferences -> activity.showSettingsTooltip(tooltip.message, preferenceKey)
            // Unknown screen types show nothing.
            TooltipData.Unknown -> {
            }
        }
    }

    // Looks up the tooltip for the current session in the background, then shows it on the main thread
    suspend fun showTooltipIfNeeded(activity: MainActivity, remoteConfigManager: RemoteConfigManager): Job =
        coroutineScope {
            // coroutineScope suspends until this launch and any nested main-thread launch finish,
            // so the caller resumes only after the tooltip is shown or skipped.
            launch(Dispatchers.Default) {
                val tooltipId = getTooltipId()
                // With no match nothing is shown; when several tooltips share a session number,
                // only the first listed one is considered.
                val tooltip = remoteConfigManager.tooltips.firstOrNull { it.showOnSessionNumber == tooltipId }
                if (tooltip != null && isEligible(activity, tooltip)) {
                    launch(Dispatchers.Main) { display(activity, tooltip) }
                }
            }
        }
}
