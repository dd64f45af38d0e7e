/*
 * Validates the block of a force-closed ad, and reports each mismatch to ImpressionRegistry as a
 * failed impression and also as an error. handleForceClose checks, in turn, that block reasons
 * exist, that the force-close reason is among them, and that the display-to-block time matches the
 * configured time for the network and format.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd
import java.util.UUID
import java.util.concurrent.TimeUnit

class ForceCloseReporter(private val logs: String) : BaseAbnormalChecker() {

    internal fun handleForceClose(
        adFormat: AdFormat,
        adNetwork: AdSdk,
        impressionId: String,
        abnormalAd: AbNormalAd,
    ) {
        setResult(false)
        // Clearing the flag here means later calls stop at this check until the flag is set again.
        if (!ImpressionTracker.isEnabled) return
        ImpressionTracker.isEnabled = false
        addLogs(logs)
        if (abnormalAd.blocked_triggers.isEmpty()) {

            val message = "Force close happened, but block reasons are empty in abnormal Ad!"
            // This branch is outside the try, so if UUID.fromString throws on a malformed id, the
            // exception reaches the caller.
            ImpressionRegistry.onImpressionFailed(
                UUID.fromString(impressionId),
                true,
                message
            )
            addError(message)
        } else {

            try {
                // find gives null when the reason is absent, so that case is reported. The timing
                // check still runs afterwards, so one call can report two failures.
                abnormalAd.blocked_triggers.find { it == AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.id }
                    .let {
                        if (it != AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.id) {

                            val message =
                                "Force close happened, but block reasons does not " + "contains[APP_EXPERIENCE_FORCE_CLOSE_AD]!"
                            ImpressionRegistry.onImpressionFailed(
                                UUID.fromString(impressionId),
                                true,
                                message
                            )
                            addError(message)

                        }
                    }
                val timing = abnormalAd.block_time - abnormalAd.display_time
                // toSeconds truncates: a display time of 1000 and a block time of 6500 give 5500
                // ms, so diff is 5.
                val diff = TimeUnit.MILLISECONDS.toSeconds(timing)
                val expectedTiming = if (adFormat == AdFormat.INTERSTITIAL) {
                    AdCore.instance.blockingConfig()
                        .interstitialBlockingTimes()?.get(adNetwork)?.toLong()
                        ?.coerceIn(ConfigManager.blockListConfig.interstitialBlockingTimeRange())
                } else {
                    AdCore.instance.blockingConfig()
                        .rewardedBlockingTimes()?.get(adNetwork)?.toLong()
                        ?.coerceIn(ConfigManager.blockListConfig.rewardedBlockingTimeRange())
                }
                // When no time is configured for the network, the value is null, which always
                // counts as incorrect.
                if (expectedTiming == null || diff != expectedTiming) {
                    val message =
                        "Blocking time is not correct: is[" + diff + "]Seconds should be[" + expectedTiming + "]"

                    ImpressionRegistry.onImpressionFailed(
                        UUID.fromString(impressionId),
                        true,
                        message
                    )
                    addError(message)
                }
            } catch (e: Exception) {
                Logger3.logException(e)
            }
        }
    }
}
