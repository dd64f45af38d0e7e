/*
 * Converts sensor acquisition settings to a JSON object holding waitTime, lockTime and a
 * sensorTypeList array of strings, and reads that shape back. Serialization writes the two longs
 * directly and turns the type list into a tree through a shared Gson instance. Deserialization
 * builds a read-only view whose values are all taken at construction, so a malformed object fails
 * at once.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SensorAcquisitionSettings
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SensorAcquisitionSettingsSerializer: ItemSerializer<SensorAcquisitionSettings> {

    companion object {
        /**
         * The Gson instance is created on first use and is shared by every serializer instance
         * through the companion object.
         */
        private val gsonLazy = lazy {
            GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
        }
        private val gson by gsonLazy
    }

    override fun serialize(src: SensorAcquisitionSettings?,
                           typeOfSrc: Type?,
                           context: JsonSerializationContext?): JsonElement? {

        if (src == null) return null
        return JsonObject().apply {
            addProperty("waitTime", src.waitTime)
            addProperty("lockTime", src.lockTime)
            // The key is sensorTypeList rather than sensorTypes, and deserialization reads the
            // same key. The TypeToken fixes the element type to String.
            add("sensorTypeList", gson.toJsonTree(src.sensorTypes,
                object: TypeToken<List<String>>() {}.type))
        }
    }

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): SensorAcquisitionSettings? {
        return if (json == null) null else DeserializedSensorAcquisitionSettings(json as JsonObject)
    }

    class DeserializedSensorAcquisitionSettings(json: JsonObject): SensorAcquisitionSettings {

        /**
         * No key here has a default. If sensorTypeList, waitTime or lockTime is missing, the
         * lookup returns null and the chained call throws during construction.
         */
        private val sensorTypeListJsonArray = json["sensorTypeList"].asJsonArray

        override val sensorTypes: List<String> = sensorTypeListJsonArray.map { it.asString }

        override val waitTime: Long = json["waitTime"].asLong
        override val lockTime: Long = json["lockTime"].asLong

    }
}
