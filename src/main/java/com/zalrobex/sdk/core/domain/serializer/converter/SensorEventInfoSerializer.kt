/*
 * Converts a sensor event, with its date, elapsed time, accuracy, sensor description and float
 * values, to and from a JSON object. The event's isMillis flag chooses the key names for the
 * timestamp and elapsed time, and deserialization recovers the flag from which timestamp key is
 * present. The nested sensor passes through a shared Gson instance with SensorInfoSerializer
 * registered for the SensorInfo hierarchy, so both directions use that class's flat key layout.
 * Every field except date is read into a stored value at construction.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.sensor.generic.model.SensorEventInfo
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.SensorInfo
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SensorEventInfoSerializer: ItemSerializer<SensorEventInfo> {

    companion object {
        /**
         * Registering the adapter for the type hierarchy lets any SensorInfo implementation,
         * DeserializedSensorInfo included, go through SensorInfoSerializer.
         */
        private val gsonLazy = lazy {
            GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeHierarchyAdapter(SensorInfo::class.java, SensorInfoSerializer())
                .create()
        }
        private val gson by gsonLazy
    }
    override fun serialize(src: SensorEventInfo,
                           typeOfSrc: Type?, context:
                           JsonSerializationContext?): JsonElement? {
        return JsonObject().apply {
            // The date is split into two keys, its millis and its timezone, which deserialization
            // combines again into a WeplanDate.
            val date = src.date.toLocalDate()
            // When isMillis is true the keys are timestampMillis and elapsedTimeMillis, and when
            // it is false they are timestamp and elapsedTime. The numbers themselves are written
            // unchanged, so only the key name differs.
            addProperty(if (src.isMillis) "timestampMillis" else "timestamp", date.millis)
            addProperty("timezone", date.timezone)
            addProperty(if (src.isMillis) "elapsedTimeMillis" else "elapsedTime", src.elapsedTime)
            addProperty("accuracy", src.accuracy)
            add("sensor", gson.toJsonTree(src.sensor, SensorInfo::class.java))
            try {
                add("values", gson.toJsonTree(src.values, object : TypeToken<List<Float>>() {}.type))
            } catch (e: Exception) {
                // Falls back to an empty list when the values can't be serialized
                add("values", gson.toJsonTree(ArrayList<Float>(), object: TypeToken<List<Float>>() {}.type))
            }
        }
    }

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): SensorEventInfo? {
        return if (json == null) null else DeserializedSensorEventInfo(json as JsonObject)
    }

    class DeserializedSensorEventInfo(json: JsonObject): SensorEventInfo {

        /**
         * The flag depends only on timestampMillis. Elapsed time is resolved on its own, so an
         * object with timestampMillis and a plain elapsedTime still reads and takes elapsedTime's
         * value.
         */
        override val isMillis: Boolean = json.has("timestampMillis")
        /**
         * If neither timestamp key exists, the fallback lookup returns null and construction
         * throws.
         */
        private val timestamp: Long = json["timestampMillis"]?.asLong ?: json["timestamp"].asLong
        override val elapsedTime: Long = json["elapsedTimeMillis"]?.asLong ?: json["elapsedTime"].asLong
        private val timezone: String = json["timezone"].asString
        /**
         * Each access builds a new WeplanDate from the stored timestamp and timezone.
         */
        override val date: WeplanDate
            get() = WeplanDate(timestamp, timezone)
        override val accuracy: Int = json["accuracy"].asInt
        private val sensorInfo = gson.fromJson(json.getAsJsonObject("sensor"), SensorInfo::class.java)
        override val sensor: SensorInfo
            get() = sensorInfo
        override val values: List<Float> = gson.fromJson(json.getAsJsonArray("values"), object: TypeToken<List<Float>>() {}.type)
    }
}
