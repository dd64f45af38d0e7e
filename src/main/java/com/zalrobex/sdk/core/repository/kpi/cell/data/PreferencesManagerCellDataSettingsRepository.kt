/*
 * Keeps one CellDataSettings in the preferences as a JSON string under a single key, with an
 * in-memory copy in front of it. Writes go through Gson, whose registered serializer stores each
 * of the seven RangeThresholds as its toJsonString text under its own key. Reads parse that object
 * back into a JsonCellDataSettings, which turns each text into a RangeThresholds with fromString.
 * getSettings only touches the preferences while nothing is cached, and setSettings refreshes the
 * cache and the stored text together.
 */
package com.zalrobex.sdk.core.repository.kpi.cell.data

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellDataSettings
import com.zalrobex.weplansdk.CellDataSettingsRepository
import com.zalrobex.weplansdk.PreferencesManager
import com.zalrobex.weplansdk.RangeThresholds
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class PreferencesManagerCellDataSettingsRepository(private val preferencesManager: PreferencesManager) :
    CellDataSettingsRepository {

    companion object {
        private const val PREF_CELL_DATA_SETTINGS = "cellDataSettings"

        /**
         * The custom serializer is registered for CellDataSettings, so the toJson and fromJson
         * calls below, which both pass that class, are routed through it instead of reflection.
         */
        private val gson: Gson =
            GsonBuilder()
                .registerTypeAdapter(CellDataSettings::class.java, CellDataSettingsSerializer())
                .create()
    }

    /**
     * Filled by setSettings or by the first getSettings; once it holds a value, later reads return
     * it and never reread the preference.
     */
    private var cachedSettings: CellDataSettings? = null

    /**
     * An empty string marks that nothing is stored and gives null, which lets getSettings fall
     * through to the defaults; any other text goes to the deserializer below.
     */
    private fun loadSettings(): CellDataSettings? =
        preferencesManager.getStringPreference(PREF_CELL_DATA_SETTINGS, "")
            .takeIf { it.isNotEmpty() }
            ?.let { gson.fromJson(it, CellDataSettings::class.java) }


    override fun setSettings(settings: CellDataSettings) {
        // The cache is set before the write, so if saving throws, this instance still returns the
        // new settings.
        cachedSettings = settings
        preferencesManager.saveStringPreference(
            PREF_CELL_DATA_SETTINGS,
            gson.toJson(settings, CellDataSettings::class.java)
        )
    }

    // Cached value first, then the stored preference, then the defaults.
    override fun getSettings(): CellDataSettings {
        // Defaults are cached too, so with an empty preference later calls keep returning
        // CellDataSettings.Default without another lookup.
        return cachedSettings ?: loadSettings()?.also { cachedSettings = it }
        ?: CellDataSettings.Default.also { cachedSettings = it }
    }

    internal class CellDataSettingsSerializer : ItemSerializer<CellDataSettings> {

        /**
         * These key strings are the stored format: renaming one, including the lowercase dbm in
         * the GSM and CDMA keys, makes previously saved values for that range load as an empty
         * RangeThresholds().
         */
        companion object {
            private const val NR_CELL_DBM_RANGE_JSON_KEY = "nrCellDbmRange"
            private const val LTE_CELL_DBM_RANGE_JSON_KEY = "lteCellDbmRange"
            private const val WCDMA_CELL_RSCP_DBM_RANGE_JSON_KEY = "wcdmaCellRscpRange"
            private const val WCDMA_CELL_RSSI_DBM_RANGE_JSON_KEY = "wcdmaCellRssiRange"
            private const val GSM_CELL_DBM_RANGE_JSON_KEY = "gsmCelldbmRange"
            private const val CDMA_CELL_DBM_RANGE_JSON_KEY = "cdmaCelldbmRange"
            private const val WIFI_RSSI_RANGE_JSON_KEY = "wifiRssiRange"
        }


        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): CellDataSettings? {
            // A null element gives null; anything else is cast to JsonObject, so a stored array or
            // primitive makes the cast throw.
            return when (json) {
                null -> null
                else -> JsonCellDataSettings(json as JsonObject)
            }
        }

        override fun serialize(
            src: CellDataSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement {
            // A null src yields an empty object, stored as {}; loading that gives a
            // JsonCellDataSettings whose seven ranges are all RangeThresholds().
            return JsonObject().apply {
                // Each range is written as a string property holding its own text form, not as a
                // nested object, so reading relies on RangeThresholds.fromString accepting what
                // toJsonString produced.
                src?.let { sort ->
                    addProperty(NR_CELL_DBM_RANGE_JSON_KEY, sort.getNrDbmRangeThresholds().toJsonString())
                    addProperty(LTE_CELL_DBM_RANGE_JSON_KEY, sort.getLteDbmRangeThresholds().toJsonString())
                    addProperty(WCDMA_CELL_RSCP_DBM_RANGE_JSON_KEY, sort.getWcdmaRscpRangeThresholds().toJsonString())
                    addProperty(WCDMA_CELL_RSSI_DBM_RANGE_JSON_KEY, sort.getWcdmaRssiRangeThresholds().toJsonString())
                    addProperty(GSM_CELL_DBM_RANGE_JSON_KEY, sort.getGsmDbmRangeThresholds().toJsonString())
                    addProperty(CDMA_CELL_DBM_RANGE_JSON_KEY, sort.getCdmaDbmRangeThresholds().toJsonString())
                    addProperty(WIFI_RSSI_RANGE_JSON_KEY, sort.getWifiRssiRangeThresholds().toJsonString())
                }
            }
        }

        /**
         * All seven ranges are parsed once, at construction; a missing key falls back to a plain
         * RangeThresholds(), not to the matching range of CellDataSettings.Default.
         */
        internal class JsonCellDataSettings(json: JsonObject) : CellDataSettings {
            private val nrDbmRange: RangeThresholds =
                json.get(NR_CELL_DBM_RANGE_JSON_KEY)
                    ?.asString
                    ?.let { RangeThresholds.fromString(it) }
                    ?: RangeThresholds()
            private val lteDbmRange: RangeThresholds =
                json.get(LTE_CELL_DBM_RANGE_JSON_KEY)
                    ?.asString
                    ?.let { RangeThresholds.fromString(it) }
                    ?: RangeThresholds()
            private val wcdmaRscpRange: RangeThresholds =
                json.get(WCDMA_CELL_RSCP_DBM_RANGE_JSON_KEY)
                    ?.asString
                    ?.let { RangeThresholds.fromString(it) }
                    ?: RangeThresholds()
            private val wcdmaRssiRange: RangeThresholds =
                json.get(WCDMA_CELL_RSSI_DBM_RANGE_JSON_KEY)
                    ?.asString
                    ?.let { RangeThresholds.fromString(it) }
                    ?: RangeThresholds()
            private val gsmDbmRange: RangeThresholds =
                json.get(GSM_CELL_DBM_RANGE_JSON_KEY)
                    ?.asString
                    ?.let { RangeThresholds.fromString(it) }
                    ?: RangeThresholds()
            private val cdmaDbmRange: RangeThresholds =
                json.get(CDMA_CELL_DBM_RANGE_JSON_KEY)
                    ?.asString
                    ?.let { RangeThresholds.fromString(it) }
                    ?: RangeThresholds()
            private val wifiRssiRange: RangeThresholds =
                json.get(WIFI_RSSI_RANGE_JSON_KEY)
                    ?.asString
                    ?.let { RangeThresholds.fromString(it) }
                    ?: RangeThresholds()



            override fun getNrDbmRangeThresholds(): RangeThresholds = nrDbmRange

            override fun getLteDbmRangeThresholds(): RangeThresholds = lteDbmRange

            override fun getWcdmaRscpRangeThresholds(): RangeThresholds = wcdmaRscpRange

            override fun getWcdmaRssiRangeThresholds(): RangeThresholds = wcdmaRssiRange

            override fun getGsmDbmRangeThresholds(): RangeThresholds = gsmDbmRange

            override fun getCdmaDbmRangeThresholds(): RangeThresholds = cdmaDbmRange

            override fun getWifiRssiRangeThresholds(): RangeThresholds = wifiRssiRange
        }
    }
}
