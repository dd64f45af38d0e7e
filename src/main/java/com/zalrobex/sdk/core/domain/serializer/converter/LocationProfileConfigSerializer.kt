/*
 * Converts a location profile configuration to and from a Gson JSON object keyed by twelve fixed
 * property names. Serialization calls each of the twelve getters and stores the result of its
 * getValue() under the matching key. Deserialization wraps the object in ProfileConfig, which
 * parses every key once at construction with LocationProfile.fromValue and afterwards only returns
 * the stored values. The first four keys fall back to LocationProfileSettings.Config.Default when
 * absent, while the remaining eight must be present.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.LocationProfile
import com.zalrobex.weplansdk.LocationProfileSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class LocationProfileConfigSerializer : JsonSerializer<LocationProfileSettings.Config>, JsonDeserializer<LocationProfileSettings.Config> {
    override fun serialize(
        src: LocationProfileSettings.Config?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val jsonObject = JsonObject()
        // A null source yields an empty object rather than null, and deserializing that empty
        // object fails at the first of the eight keys that have no fallback.
        src?.let {
            jsonObject.addProperty("appForegroundStatus", it.getAppForegroundStatus().getValue())
            jsonObject.addProperty("coverageOff", it.getCoverageOff().getValue())
            jsonObject.addProperty("coverageLimited", it.getCoverageLimited().getValue())
            jsonObject.addProperty("coverageNull", it.getCoverageNull().getValue())
            jsonObject.addProperty("onFoot", it.getOnFoot().getValue())
            jsonObject.addProperty("walking", it.getWalking().getValue())
            jsonObject.addProperty("running", it.getRunning().getValue())
            jsonObject.addProperty("inVehicle", it.getInVehicle().getValue())
            jsonObject.addProperty("onBicycle", it.getOnBicycle().getValue())
            jsonObject.addProperty("still", it.getStill().getValue())
            jsonObject.addProperty("tilting", it.getTilting().getValue())
            jsonObject.addProperty("unknown", it.getUnknown().getValue())
        }
        return jsonObject
    }

    /**
     * The element must be a JSON object; any other element, or null, makes the cast throw before
     * ProfileConfig is built.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): LocationProfileSettings.Config = ProfileConfig(json as JsonObject)

    class ProfileConfig(json: JsonObject): LocationProfileSettings.Config {
        // An absent key falls back to the Default configuration's value for the same field; a
        // present key is read as a string and mapped by LocationProfile.fromValue.
        private val appForegroundStatus =
            json.get("appForegroundStatus")?.asString?.let { LocationProfile.fromValue(it) } ?: LocationProfileSettings.Config.Default.getAppForegroundStatus()
        private val coverageOff = json.get("coverageOff")?.asString?.let { LocationProfile.fromValue(it) } ?: LocationProfileSettings.Config.Default.getCoverageOff()
        private val coverageLimited = json.get("coverageLimited")?.asString?.let { LocationProfile.fromValue(it) } ?: LocationProfileSettings.Config.Default.getCoverageLimited()
        private val coverageNull = json.get("coverageNull")?.asString?.let { LocationProfile.fromValue(it) } ?: LocationProfileSettings.Config.Default.getCoverageNull()
        // Unlike the four keys above, these eight have no fallback: a missing key makes asString
        // run on null, construction throws, and the whole deserialize call fails.
        private val onFoot = LocationProfile.fromValue(json["onFoot"].asString)
        private val walking = LocationProfile.fromValue(json["walking"].asString)
        private val running = LocationProfile.fromValue(json["running"].asString)
        private val inVehicle = LocationProfile.fromValue(json["inVehicle"].asString)
        private val onBicycle = LocationProfile.fromValue(json["onBicycle"].asString)
        private val still = LocationProfile.fromValue(json["still"].asString)
        private val tilting = LocationProfile.fromValue(json["tilting"].asString)
        private val unknown = LocationProfile.fromValue(json["unknown"].asString)

        // The getters only return values fixed at construction, so the JSON is parsed once per
        // instance.
        override fun getInVehicle() = inVehicle
        override fun getUnknown() = unknown
        override fun getTilting() = tilting
        override fun getCoverageOff() = coverageOff
        override fun getCoverageNull() = coverageNull
        override fun getAppForegroundStatus() = appForegroundStatus
        override fun getCoverageLimited() = coverageLimited
        override fun getRunning() = running
        override fun getWalking() = walking
        override fun getOnFoot() = onFoot
        override fun getStill() = still
        override fun getOnBicycle() = onBicycle
    }

}
