/*
 * Converts SensorListWindowSettings to and from a Gson JsonObject with six keys: window duration,
 * sensor delay, sensor type list and three percentiles. Serialization writes every property at
 * once. Deserialization wraps the object in JsonWindowSettings, where each property parses its own
 * key on first access and falls back to SensorListWindowSettings.Default when the key is absent.
 * Both directions share one lazily built Gson and a List<String> type token for the sensor list.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SensorListWindowSettings
import com.zalrobex.weplansdk.SensorType
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SensorListWindowSettingsSerializer: ItemSerializer<SensorListWindowSettings> {

    companion object {
        private val gson: Gson by lazy { GsonBuilder().create() }
        /**
         * The sensor list is stored as plain strings, so both directions convert through this
         * List<String> type rather than through SensorType itself.
         */
        private val sensorListType = object: TypeToken<List<String>>() {}.type
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): SensorListWindowSettings? {
        return json?.let {
            // Null input yields null; any non-null element must be a JsonObject, because it is
            // cast without a check.
            JsonWindowSettings(json as JsonObject)
        }
    }

    /**
     * Nothing is parsed at construction, so a malformed value only shows up when its property is
     * first read, and each result is then cached by lazy.
     */
    internal class JsonWindowSettings(json: JsonObject): SensorListWindowSettings {
        override val windowDurationSeconds: Int by lazy {
            json["windowDurationSeconds"]?.asInt ?: SensorListWindowSettings.Default.windowDurationSeconds
        }
        override val sensorDelay: Int by lazy {
            json["sensorDelay"]?.asInt ?: SensorListWindowSettings.Default.sensorDelay
        }
        override val sensorTypeList: List<SensorType> by lazy {
            // If the key is absent, getAsJsonArray returns null and Gson returns null for it, so
            // the default list is used; otherwise each string is passed to SensorType.from.
            gson.fromJson<List<String?>>(json.getAsJsonArray("sensorTypeList"), sensorListType)?.map {
                SensorType.from(it)
            } ?: SensorListWindowSettings.Default.sensorTypeList
        }
        override val percentileStrictStill: Double by lazy {
            json["percentileStrictStill"]?.asDouble ?: SensorListWindowSettings.Default.percentileStrictStill
        }
        override val percentileSoftStill: Double by lazy {
            json["percentileSoftStill"]?.asDouble ?: SensorListWindowSettings.Default.percentileSoftStill
        }
        override val percentileWalking: Double by lazy {
            json["percentileWalking"]?.asDouble ?: SensorListWindowSettings.Default.percentileWalking
        }
    }

    override fun serialize(
        src: SensorListWindowSettings?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("windowDurationSeconds", src.windowDurationSeconds)
                addProperty("sensorDelay", src.sensorDelay)
                // Each type is written as its value string, the same form that deserialization
                // hands back to SensorType.from.
                add("sensorTypeList", gson.toJsonTree(src.sensorTypeList.map { it.value }, sensorListType))

                addProperty("percentileStrictStill", src.percentileStrictStill)
                addProperty("percentileSoftStill", src.percentileSoftStill)
                addProperty("percentileWalking", src.percentileWalking)
            }
        }
    }
}
