/*
 * Turns a WebInfoSyncable into a JSON object: a shared EventualDatableKpiSerializer writes the
 * common fields, then this serializer adds the host test id, the origin code and the nested web
 * analysis tree. The nested tree comes from one Gson, built lazily by WebInfoGsonProvider on first
 * use and shared through the companion object by every instance. A null source yields null.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.WebAnalysis
import com.zalrobex.weplansdk.WebInfoSyncable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class WebInfoSyncableSerializer : JsonSerializer<WebInfoSyncable> {

    companion object {
        private val eventualSerializer = EventualDatableKpiSerializer()

        private val gson: Gson by lazy {
            WebInfoGsonProvider()
        }
    }

    override fun serialize(
        src: WebInfoSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if (src == null) {
            return null
        }
        Logger.tag("Serializer").info("Serialize Web using method: ${src.serializationMethod.id()}")

        // If the base serializer returns null, the apply block is skipped and null is returned.
        return (eventualSerializer.serialize(src, typeOfSrc, context) as JsonObject?)?.apply {
            val hostTestId = src.hostTestId
            // An empty hostTestId leaves the key out of the JSON rather than writing an empty
            // string.
            if (hostTestId.isNotEmpty()) {
                addProperty("hostTestId", hostTestId)
            }
            addProperty("origin", src.origin.code())
            add("webAnalysis", gson.toJsonTree(src.webAnalysis, WebAnalysis::class.java))
        }
    }
}
