/*
 * Saves and reads LevelPlay missed-ad records in levelplay_table through AHStorage, keyed by the
 * ad_format column, with DataConvertorLevelPlayMissedAd mapping between rows and MissedAdData.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.storage.AHStorage
import com.mibefen.sdk.storage.db.entities.DataConvertorLevelPlayMissedAd

object LevelPlayMissedAdStorage {

    private val converter = DataConvertorLevelPlayMissedAd()

    fun save(levelPlayMissedAdData: MissedAdData) {
        val writeQuery = StorageQuery (
            tableName = "levelplay_table",
            conditionColumns = arrayOf("ad_format"),
            conditionValues = arrayOf("${levelPlayMissedAdData.adFormat}"),
            values = converter.convert(levelPlayMissedAdData)
        )
        AHStorage.getInstance().write(writeQuery)
    }

    fun load(adFormat: AdFormat): MissedAdData? {
        // Any exception while reading yields null, and so does a result that is not a
        // MissedAdData.
        return try {
            val readQuery = StorageQuery (
                tableName = "levelplay_table",
                conditionColumns = arrayOf("ad_format"),
                conditionValues = arrayOf("${adFormat.id}"),
                logicalOperator = StorageQuery.Operator.EQUAL,
                orderByColumn= null,
                isAscending= null,
                limit= 1
            )
            (AHStorage.getInstance().read(readQuery, converter) as? MissedAdData)
        } catch (_: Exception) {
            null
        }
    }

}
