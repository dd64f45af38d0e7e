/*
 * Converts a stream error to and from a flat JSON object of three numbers, snapshotMillis,
 * snapshotBytes and progress, without Gson because every field is a primitive property.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.StreamError
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SpeedTestStreamErrorSerializer : ItemSerializer<StreamError> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): StreamError? {
        // A non-object element makes the cast throw.
        return json?.let { ErrorResult(it as JsonObject) }
    }

    override fun serialize(src: StreamError?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("snapshotMillis", it.snapshotMillis)
                addProperty("snapshotBytes", it.snapshotBytes)
                addProperty("progress", it.progress)
            }
        }
    }

    /**
     * Every key is optional and falls back to zero, so {"progress":0.5} reads as 0 ms, 0 bytes and
     * progress 0.5; all values are read once in the constructor.
     */
    class ErrorResult(json: JsonObject) : StreamError {
        override val snapshotMillis: Long = json["snapshotMillis"]?.asLong ?: 0
        override val snapshotBytes: Long = json["snapshotBytes"]?.asLong ?: 0
        override val progress: Double = json["progress"]?.asDouble ?: 0.0
    }

    companion object {

    }
}
