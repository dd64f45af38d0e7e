/*
 * Stores IndoorSettings as two separate preference strings, one for the KPI base part and one for
 * the sensor part, and rebuilds them into an IndoorSettingsHolder on read. The KPI part goes
 * through a Gson instance with a custom serializer that keeps only the wifiScanBanTime value.
 * SensorSettings converts itself with toJsonString and fromJsonString. The combined result is
 * cached after the first getSettings or any setSettings.
 */
package com.zalrobex.sdk.core.repository.kpi.indoor

import com.zalrobex.weplansdk.IndoorKpiBaseSettings
import com.zalrobex.weplansdk.IndoorSettings
import com.zalrobex.weplansdk.IndoorSettingsRepository
import com.zalrobex.weplansdk.PreferencesManager
import com.zalrobex.weplansdk.SensorSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class PreferencesIndoorSettingsRepository(private val preferencesManager: PreferencesManager) :
    IndoorSettingsRepository {

    companion object {
        private const val PREF_INDOOR_KPI_SETTINGS = "IndoorKpiBaseSettings"
        private const val PREF_INDOOR_SENSOR_SETTINGS = "IndoorSensorSettings"

        /**
         * Built on first use and shared by every instance of this repository through the companion
         * object.
         */
        private val gson: Gson by lazy {
            GsonBuilder()
                .registerTypeAdapter(IndoorKpiBaseSettings::class.java, IndoorKpiBaseSerializer())
                .create()
        }
    }

    private fun saveSensorSettings(sensorSettings: SensorSettings) =
        preferencesManager.saveStringPreference(PREF_INDOOR_SENSOR_SETTINGS, sensorSettings.toJsonString())

    private fun saveIndoorKpiBaseSettings(indoorKpiBaseSettings: IndoorKpiBaseSettings) =
        preferencesManager.saveStringPreference(
            PREF_INDOOR_KPI_SETTINGS,
            gson.toJson(indoorKpiBaseSettings, IndoorKpiBaseSettings::class.java)
        )

    private fun loadIndoorKpiBaseSettings(): IndoorKpiBaseSettings {
        val json = preferencesManager.getStringPreference(PREF_INDOOR_KPI_SETTINGS, "")
        // An empty string means nothing was saved, so the defaults are returned; any other text is
        // handed to IndoorKpiBaseSerializer.deserialize.
        return if (json.isNotEmpty()) {
            gson.fromJson(json, IndoorKpiBaseSettings::class.java)
        } else {
            IndoorKpiBaseSettings.Default
        }
    }

    /**
     * The elvis covers both an empty preference and a null result from fromJsonString, falling
     * back to SensorSettings.Default.
     */
    private fun loadSensorSettings(): SensorSettings =
        preferencesManager.getStringPreference(PREF_INDOOR_SENSOR_SETTINGS, "")
            .takeIf { it.isNotEmpty() }
            ?.let { SensorSettings.fromJsonString(it) } ?: SensorSettings.Default

    private var cachedSettings: IndoorSettings? = null

    override fun setSettings(settings: IndoorSettings) {
        // Both parts are written before the cache changes, so if a save throws, getSettings keeps
        // returning the earlier value.
        saveIndoorKpiBaseSettings(settings.getIndoorSettings())
        saveSensorSettings(settings.getSensorSettings())
        cachedSettings = settings
    }

    override fun getSettings(): IndoorSettings {
        // Each part falls back on its own: a stored KPI string with no sensor string gives the
        // stored ban time plus SensorSettings.Default.
        return cachedSettings ?: IndoorSettingsHolder(loadIndoorKpiBaseSettings(), loadSensorSettings()).also { cachedSettings = it }
    }

    class IndoorSettingsHolder(
        private val indoor: IndoorKpiBaseSettings,
        private val sensorSettings: SensorSettings
    ) : IndoorSettings {
        override fun getIndoorSettings(): IndoorKpiBaseSettings = indoor

        override fun getSensorSettings(): SensorSettings = sensorSettings
    }

    internal class IndoorKpiBaseSerializer : JsonSerializer<IndoorKpiBaseSettings>,
        JsonDeserializer<IndoorKpiBaseSettings> {
        companion object {
            private const val WIFI_SCAN_BAN_TIME_JSON_KEY = "wifiScanBanTime"
        }

        override fun serialize(
            src: IndoorKpiBaseSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            // A null src produces a null element rather than an empty object.
            return src?.let {
                JsonObject().apply {
                    addProperty(WIFI_SCAN_BAN_TIME_JSON_KEY, it.getWifiScanBanTime())
                }
            }
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): IndoorKpiBaseSettings? {
            return json?.let { JsonIndoorKpiBaseSettings(it as JsonObject) }
        }

        class JsonIndoorKpiBaseSettings(json: JsonObject) : IndoorKpiBaseSettings {
            /**
             * Read lazily, so a malformed value only throws on the first getWifiScanBanTime call,
             * not inside loadIndoorKpiBaseSettings; a missing key uses the ban time of
             * IndoorKpiBaseSettings.Default.
             */
            private val scanBanTime: Long by lazy {
                json.get(IndoorKpiBaseSerializer.WIFI_SCAN_BAN_TIME_JSON_KEY)
                    ?.asLong
                    ?: IndoorKpiBaseSettings.Default.getWifiScanBanTime()
            }

            override fun getWifiScanBanTime(): Long = scanBanTime
        }
    }


}
