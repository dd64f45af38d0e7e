/*
 * Checks the stored abnormal-ad record for one impression, builds a descriptive title along the
 * way, and reports each inconsistency to ImpressionRegistry. A check can be put off while
 * ImpressionTracker.shouldPostpone() holds. In that case its params are parked in companion state
 * that every instance shares, and checkPendingAd later replays the check with retryInProgress set,
 * which flips what the closed flag is expected to be. Every ImpressionRegistry call parses
 * impressionId with UUID.fromString, so the id must be in UUID form or that call throws. The title
 * is printed with a checkbox only when isFailed() is false after the reset at the start.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.storage.AHStorage
import com.mibefen.sdk.storage.db.entities.DataConvertorAbNormal

import java.util.UUID

class AbnormalAdChecker(var adNetworkParams: AdNetworkParams?) : BaseAbnormalChecker() {
    companion object {
        /**
         * Shared by all instances. It is true only while checkPendingAd replays a check, which
         * lets that run skip postponement and flips the expected value of closed.
         */
        private var retryInProgress = false
        /**
         * Holds one set of postponed params: a later postponement overwrites an earlier one before
         * it is replayed.
         */
        private var pendingParams: AdNetworkParams? = null
    }

    /**
     * Does nothing if no check was postponed. The finally block clears both shared fields even
     * when the check throws, so the same params are never replayed twice.
     */
    fun checkPendingAd(impressionId: String) {
        pendingParams?.let {
            adNetworkParams = it
            retryInProgress = true
            try {
                checkAbnormalAd(impressionId)
            } finally {
                retryInProgress = false
                pendingParams = null
            }
        }
    }

    @Synchronized
    fun checkAbnormalAd(impressionId: String) {
        // Resets the flag so that isFailed() at the end reflects this run only.
        setFailed(false)

        // Postpone the check until checkPendingAd is called
        if (ImpressionTracker.shouldPostpone() && !retryInProgress) {
            pendingParams = adNetworkParams
            return
        }

        ClassFinder.refresh()

        // For example, a mediator named M gives " Mediation[M]", which is appended to the title on
        // every exit path. Null params report an error and stop before any query.
        val abnormalInfo = adNetworkParams?.let { " Mediation[${it.getMediatorExtraData()?.mediatorSdk?.displayName}]" } ?: run {
            reportError("ABNORMAL_AD -> AdNetworkParams are empty!")
            return
        }


        // The title starts from the ad network name, or is empty when there is no mediator extra
        // data.
        adNetworkParams?.getMediatorExtraData()?.let {
            setTitle("ABNORMAL_AD -> ${it.adNetworkSdk.displayName}")
        } ?: setTitle("")

        // Selects the rows whose iuuid equals impressionId. A query exception is reported to the
        // registry with false and ends the check.
        val relevantAds = try {
            AHStorage.getInstance().query(
                StorageQuery(
                    StringBuilder().append("SELECT * FROM ").append("abnormal_table").append(" WHERE iuuid=?"),
                    arrayOf(impressionId)
                ),
                DataConvertorAbNormal()
            )
        } catch (e: Exception) {
            setTitle("${getTitle()}$abnormalInfo")
            "Problem when querying Abnormal from DB[$e]".let {
                reportError(it)
                ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), false, it) }
            return
        }

        // No matching row: reported with false, and the check stops.
        if (relevantAds.isEmpty()) {
            setTitle("${getTitle()}$abnormalInfo")
            "Abnormal is not saved in DB by impressionID[$impressionId]".let {
                reportError(it) }
            ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), false, "Abnormal is not saved in DB by impressionID[$impressionId]")
            return
        }

        // Duplicate rows are reported with true, but the check goes on using the first row.
        if (relevantAds.size > 1) {
            setTitle("${getTitle()}$abnormalInfo")
            "Abnormal is not unique in DB by impressionID[$impressionId] NumberOfAdsInDB[${relevantAds.size}]".let {
                reportError(it) }
            ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), true, "Abnormal is not unique in DB by impressionID[$impressionId] NumberOfAdsInDB[${relevantAds.size}]")
        }

        val abnormalAd = relevantAds.first()

        ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), true, null)

        // A negative class is left out of the title. For example, 2 adds " ADFC[2]".
        val adFormatClass = if (abnormalAd.ad_format_class >= 0) " ADFC[${abnormalAd.ad_format_class}]" else ""

        setTitle(
            "${getTitle()}[${abnormalAd.ad_network_ver}, ${
                AdFormat.valueFrom(
                    abnormalAd.ad_format
                )
            }]$adFormatClass$abnormalInfo"
        )

        // A mismatch between the stored network id and the params' network id is reported, but the
        // remaining checks still run.
        if (abnormalAd.ad_network != adNetworkParams?.getMediatorExtraData()?.adNetworkSdk?.id) {
            reportError("Ad network is wrong").also {
                ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), true, "Ad network is wrong")
            }
        }

        // For example, triggers ["a","b"] give "Block Reasons[a|b]".
        val triggersField = "Block Reasons[${abnormalAd.blocked_triggers.joinToString(separator = "|")}]"

        setTitle("${getTitle()}$triggersField ImpUUID[$impressionId]")

        // A display time of zero or less counts as missing.
        if (abnormalAd.display_time <= 0L) {
            reportError("Display time is empty:").also {
                ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), true, "Display time is empty:")
            }
        }

        // The reporter receives the finished title. The checks below report errors but no longer
        // change the title.
        val forceCloseReporter = ForceCloseReporter(getTitle())
        forceCloseReporter.handleForceClose(
            AdFormat.valueFrom(abnormalAd.ad_format),
            AdSdk.valueFrom(abnormalAd.ad_network),
            impressionId,
            abnormalAd
        )


        // The else-if means a single record produces at most one creative-id report.
        if (abnormalAd.creative_id.isEmpty()) {
            reportError("Creative ID is empty:").also {
                ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), true, "Creative ID is empty:")
            }
        } else if (abnormalAd.creative_id.startsWith("AH")) {
            reportError("Incorrect Creative ID [Starts with AH]:").also {
                ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), true, "Incorrect Creative ID [Starts with AH]:")
            }
        }

        if (abnormalAd.unit_id.isEmpty()) {
            reportError("Unit ID is empty:").also {
                ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), true, "Unit ID is empty:")
            }
        }

        if (abnormalAd.pimp_id.isEmpty()) {
            reportError("Pimp ID is empty:").also {
                ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), true, "Pimp ID is empty:")
            }
        }

        if (abnormalAd.ad_network_ver.isEmpty()) {
            reportError("Ad network version is empty:").also {
                ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), true, "Ad network version is empty:")
            }
        }

        // On a replay the ad is expected to be still open, so closed == true is reported. On a
        // direct run it is expected to be closed, so closed == false is reported.
        if (retryInProgress){
            if(abnormalAd.closed) {
                reportError("Ad was blocked, but still [abnormalAd.closed] is true").also {ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), true, "Ad was blocked, but still [abnormalAd.closed] is true")}
            }
        } else {
            if(!abnormalAd.closed) {
                reportError("Ad was blocked, but still [abnormalAd.closed] is false").also {ImpressionRegistry.onImpressionShown(UUID.fromString(impressionId), true, "Ad was blocked, but still [abnormalAd.closed] is false")}
            }
        }

        if (!isFailed()) {
            printTitle("${StatusIcon.CHECKBOX.symbol}${getTitle()}")
        }

    }
}
