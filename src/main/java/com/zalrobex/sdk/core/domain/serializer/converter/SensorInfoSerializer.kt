/*
 * Maps a sensor description to a flat JSON object of thirteen properties and back. The reporting
 * mode and type are written as their numeric value and rebuilt with fromValue. Deserialization
 * keeps the JSON object and reads each property in its getter, so a missing or mistyped key
 * surfaces only when that property is accessed, and every access parses the value again.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SensorInfo
import com.zalrobex.weplansdk.SensorReportingMode
import com.zalrobex.weplansdk.SensorType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SensorInfoSerializer: ItemSerializer<SensorInfo> {
    override fun serialize(src: SensorInfo,
                           typeOfSrc: Type?, context:
                           JsonSerializationContext?): JsonElement? {
        // Keys are written in alphabetical order, but readers look them up by name, so the order
        // carries no meaning.
        return JsonObject().apply {
            addProperty("fifoMaxEventCount", src.fifoMaxEventCount)
            addProperty("fifoReservedEventCount", src.fifoReservedEventCount)
            addProperty("maxDelay", src.maxDelay)
            addProperty("maximumRange", src.maximumRange)
            addProperty("minDelay", src.minDelay)
            addProperty("name", src.name)
            addProperty("power", src.power)
            // The reporting mode and type are stored as ints, which the deserializing getters pass
            // to fromValue to rebuild the enums.
            addProperty("reportingMode", src.reportingMode.value)
            addProperty("resolution", src.resolution)
            addProperty("type", src.type.value)
            addProperty("typeName", src.typeName)
            addProperty("vendor", src.vendor)
            addProperty("version", src.version)
        }
    }

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): SensorInfo? {
        // A non-null element must be a JSON object, or the cast throws.
        return if (json == null) null else DeserializedSensorInfo(json as JsonObject)
    }

    /**
     * The class holds a reference to the JsonObject rather than copies of its values, so changes
     * made to that object after construction show up in later getter calls.
     */
    class DeserializedSensorInfo(private val json: JsonObject): SensorInfo {
        override val reportingMode: SensorReportingMode
            get() {
                return SensorReportingMode.fromValue(json["reportingMode"].asInt)
            }

        override val fifoMaxEventCount: Int get() = json["fifoMaxEventCount"].asInt
        override val minDelay: Int get() = json["minDelay"].asInt
        override val fifoReservedEventCount: Int get() = json["fifoReservedEventCount"].asInt
        override val typeName: String get() = json["typeName"].asString
        override val vendor: String get() = json["vendor"].asString
        override val resolution: Float get() = json["resolution"].asFloat
        override val name: String get() = json["name"].asString
        override val type: SensorType
            get() {
                return SensorType.fromValue(json["type"].asInt)
            }

        override val power: Float get() = json["power"].asFloat
        override val maxDelay: Int get() = json["maxDelay"].asInt
        override val version: Int get() = json["version"].asInt
        override val maximumRange: Float get() = json["maximumRange"].asFloat
    }
}
