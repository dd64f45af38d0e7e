/*
 * Keeps a process-wide list of impression records and finds them by UUID. The shown and failed
 * callbacks do the same thing: each marks the matching record as shown and then releases it.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.UUID

object ImpressionRegistry {
    val pendingImpressions: MutableMap<ImpressionRecord, Any?> = mutableMapOf()

    val impressions: MutableList<ImpressionRecord> = mutableListOf()
    var sdkType: AdSdk = AdSdk.NONE
    var adFormat: AdFormat = AdFormat.SPLASH_SCREEN

    /**
     * Searches the list in order and returns the first match; null makes both callbacks do
     * nothing.
     */
    fun findImpression(impressionUuid: UUID) =
        impressions.find { it.uuid == impressionUuid }

    fun onImpressionShown(impressionUuid: UUID, status: Boolean, info: String) {
        findImpression(impressionUuid)?.let {
            it.markShown()
            it.release()
        }
    }

    fun onImpressionFailed(impressionUuid: UUID, status: Boolean, info: String) {
        findImpression(impressionUuid)?.let {
            it.markShown()
            it.release()
        }
    }


}
