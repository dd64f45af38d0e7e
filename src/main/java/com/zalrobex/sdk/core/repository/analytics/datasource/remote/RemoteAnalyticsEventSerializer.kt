/*
 * Writes one analytics event in the remote format: the name, a flat params object keyed by each
 * param's key, and the timestamp in microseconds.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.remote

import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.ParamType
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class RemoteAnalyticsEventSerializer: JsonSerializer<AnalyticsEvent> {

    companion object

    override fun serialize(
        src: AnalyticsEvent?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {

        // A null event yields an empty object.
        return JsonObject().also { json ->
            src?.let {
                json.addProperty("name", it.name)

                val params = JsonObject().apply {
                    // Only string and long params are written and Unknown ones are skipped. If a
                    // key repeats, the later param's value replaces the earlier one.
                    it.params.forEach { param ->
                        when(param.type) {
                            ParamType.StringValue -> addProperty(param.key, param.value as String)
                            ParamType.LongValue -> addProperty(param.key, param.value as Long)
                            else -> {}
                        }
                    }
                }

                json.add("params", params)
                // Milliseconds to microseconds
                json.addProperty("timestamp_micros", it.date.millis * 1000)
            }
        }

    }
}
