/*
 * Converts a location reading to and from a Gson JSON object, rebuilding it as a LocationReadable.
 * For a non-null source, serialization always writes coordinates, elapsed time, the timestamp in
 * millis, validity and client, and writes each optional measurement only when the source's
 * matching has* check is true. JsonLocation then derives each has* answer from key presence, so a
 * round trip keeps track of which optional values existed. Missing numbers read back as zero, a
 * missing timestamp as WeplanDate(0) and a missing client as LocationClient.Unknown.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.weplansdk.LocationClient
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LocationSerializer : ItemSerializer<LocationReadable> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LocationReadable {
        // Any element that is not a JSON object makes the cast throw.
        return JsonLocation(json as JsonObject)
    }

    override fun serialize(
        src: LocationReadable?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        // A null source gives a null element, not an empty object.
        return src?.run {
            JsonObject().apply {
                //Required
                addProperty("latitude", latitude)
                addProperty("longitude", longitude)
                addProperty("elapsedTime", getElapsedTime())
                addProperty("timestamp", date.millis)

                //May not have
                if (hasAltitude()) {
                    addProperty("altitude", altitude)
                }
                if (hasSpeed()) {
                    addProperty("speed", getSpeedInMetersPerSecond())
                }
                if (hasAccuracy()) {
                    addProperty("accuracy", accuracy)
                }
                // provider and isMock are nullable and written only when non-null, so their
                // absence reads back as null rather than as a default.
                provider?.let { addProperty("provider", it) }
                if (hasBearing()) {
                    addProperty("bearing", bearing)
                }
                if (hasBearingAccuracy()) {
                    addProperty("bearingAccuracy", getBearingAccuracyDegrees())
                }
                if (hasVerticalAccuracy()) {
                    addProperty("verticalAccuracy", verticalAccuracy)
                }
                addProperty("isValid", isValid())
                // The client is stored as its getValue() result and read back as a string through
                // LocationClient.fromValue.
                addProperty("client", client.getValue())
                isMock()?.let { addProperty("isMock", it) }
            }
        }
    }

    class JsonLocation(jsonObject: JsonObject) : LocationReadable {

        /**
         * Coordinates have no presence flag, so a missing key and a stored 0.0 read back the same.
         */
        override val latitude: Double = jsonObject["latitude"]?.asDouble ?: 0.0
        override val longitude: Double = jsonObject["longitude"]?.asDouble ?: 0.0

        /**
         * Each *Set flag comes from key presence alone and backs the matching has* method, while
         * the value beside it falls back to zero; for example, JSON without "speed" gives
         * hasSpeed() false and a speed of 0.0f.
         */
        private val altitudeSet = jsonObject.has("altitude")
        override val altitude: Double = jsonObject["altitude"]?.asDouble ?: 0.0

        private val speedSet = jsonObject.has("speed")
        private val speed: Float = jsonObject["speed"]?.asFloat ?: 0.0f

        private val accuracySet = jsonObject.has("accuracy")
        override val accuracy: Float = jsonObject["accuracy"]?.asFloat ?: 0.0f

        private val elapsedTime: Long = jsonObject["elapsedTime"]?.asLong ?: 0L

        /**
         * The key holds the value written from date.millis; a missing key gives WeplanDate(0).
         */
        override val date: WeplanDate = WeplanDate(jsonObject["timestamp"]?.asLong ?: 0L)
        override val provider: String? = jsonObject["provider"]?.asString
        override val bearing: Float = jsonObject["bearing"]?.asFloat ?: 0.0f
        override fun getElapsedTime(): Long {
            return elapsedTime
        }

        /**
         * bearing is always exposed as a value, so only this flag tells a stored 0.0f apart from
         * an absent key.
         */
        private val bearingSet = jsonObject.has("bearing")

        private val bearingAccuracySet = jsonObject.has("bearingAccuracy")
        private val bearingAccuracy: Float = jsonObject["bearingAccuracy"]?.asFloat ?: 0.0f

        private val verticalAccuracySet = jsonObject.has("verticalAccuracy")
        override val verticalAccuracy: Float = jsonObject["verticalAccuracy"]?.asFloat ?: 0.0f

        override fun hasAccuracy(): Boolean {
            return accuracySet
        }

        override fun hasAltitude(): Boolean {
            return altitudeSet
        }

        override fun hasBearing(): Boolean {
            return bearingSet
        }

        override fun hasBearingAccuracy(): Boolean {
            return bearingAccuracySet
        }

        override fun getBearingAccuracyDegrees(): Float {
            return bearingAccuracy
        }

        override fun hasSpeed(): Boolean {
            return speedSet
        }

        override fun getSpeedInMetersPerSecond(): Float {
            return speed
        }

        // Without a stored flag, a location is valid while it is not older than the default limit
        private val valid: Boolean = jsonObject["isValid"]?.asBoolean ?: (elapsedTime < WeplanLocationSettings.Default.getMaxElapsedTime())
        override fun isValid(): Boolean {
            return valid
        }

        override val client: LocationClient = jsonObject["client"]?.asString?.let { LocationClient.fromValue(it) } ?: LocationClient.Unknown

        /**
         * Null when the key is absent, so an unknown mock state survives a round trip.
         */
        private val mock: Boolean? = jsonObject["isMock"]?.asBoolean

        override fun isMock(): Boolean? {
            return mock
        }

        override fun hasVerticalAccuracy(): Boolean {
            return verticalAccuracySet
        }

    }
}
