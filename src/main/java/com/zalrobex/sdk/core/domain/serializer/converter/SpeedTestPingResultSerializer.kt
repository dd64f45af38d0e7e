/*
 * Converts ping results to and from a JSON object with the keys latency, jitter, count and
 * success. Latency and jitter are nested objects mapped by a Gson instance shared through the
 * companion, while count and success are plain integers. Reading wraps the object in
 * DeserializedPingResult, which parses every field in its constructor, so bad input fails inside
 * deserialize rather than on later property access.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.PingModel.PingMetrics
import com.zalrobex.weplansdk.PingResult2
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SpeedTestPingResultSerializer : ItemSerializer<PingResult2> {

    companion object {
        /**
         * Built on first use by either direction and then shared by every instance; Kotlin's
         * default lazy is synchronized, so concurrent first calls build it once.
         */
        private val gsonLazy = lazy {
            GsonFactory.getGson(
                listOf(
                    PingMetrics.Latency::class.java,
                    PingMetrics.Jitter::class.java
                )
            )
        }
        private val gson: Gson by gsonLazy
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PingResult2? {
        // A null element gives null, and a non-object element makes the cast throw.
        return json?.let { DeserializedPingResult(it as JsonObject) }
    }

    override fun serialize(src: PingResult2?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let { it ->
            JsonObject().apply {
                add("latency", gson.toJsonTree(it.latency, PingMetrics.Latency::class.java))
                add("jitter", gson.toJsonTree(it.jitter, PingMetrics.Jitter::class.java))
                addProperty("count", it.count)
                addProperty("success", it.success)
            }
        }
    }

    class DeserializedPingResult(json: JsonObject) : PingResult2 {
        override val latency: PingMetrics.Latency = gson.fromJson(json["latency"], PingMetrics.Latency::class.java)
        override val jitter: PingMetrics.Jitter = gson.fromJson(json["jitter"], PingMetrics.Jitter::class.java)
        /**
         * count and success have no fallback: a missing key makes json["count"] null and the asInt
         * call then throws.
         */
        override val count: Int = json["count"].asInt
        override val success: Int = json["success"].asInt
    }
}
