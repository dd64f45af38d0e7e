/*
 * Mutable record of missed-ad counts, collection times, missed instance names and last synced data
 * for one ad format.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat

data class LevelPlayMissedAdData(
    var adFormat: Int = AdFormat.INTERSTITIAL.id,
    var totalLoadedAdCounter: Int = 0,
    var missedAdCounter: Int = 0,
    var initialDataCollectionTime: Long = 0L,
    var timeOfDataCollection: Long = 0L,
    var missedAdInstanceNameList: MutableList<String> = ArrayList(),
    var lastSyncedData: String = ""
)
