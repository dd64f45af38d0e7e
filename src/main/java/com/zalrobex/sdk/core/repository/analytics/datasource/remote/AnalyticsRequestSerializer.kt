/*
 * Builds the JSON body of an analytics request. It holds app_instance_id, optional user_id,
 * optional user_properties, the events array and non_personalized_ads. Events go through a private
 * Gson that routes every AnalyticsEvent to RemoteAnalyticsEventSerializer.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.remote

import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.AnalyticsRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class AnalyticsRequestSerializer: JsonSerializer<AnalyticsRequest> {

    companion object {
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                AnalyticsEvent::class.java, RemoteAnalyticsEventSerializer())
            .create()

        private val listType = object: TypeToken<List<AnalyticsEvent>>() {}.type
    }

    override fun serialize(
        src: AnalyticsRequest?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {

        // A null request yields an empty object, not null.
        return JsonObject().also { json ->
            src?.let {
                json.addProperty("app_instance_id", it.appInstanceId)
                // user_id is left out entirely when it is null.
                it.userId?.let { userId ->
                    json.addProperty("user_id", userId)
                }

                // The user_properties key is omitted when there are no properties.
                if (it.userProperties.isNotEmpty()) {

                    // Each property becomes a nested object, so a property named "plan" is written
                    // as "plan": {"value": its value}. A repeated name keeps only the last value.
                    val userProperties = JsonObject().apply {
                        it.userProperties.forEach { property ->
                            add(property.name, JsonObject().apply {
                                addProperty("value", property.value)
                            })
                        }
                    }

                    json.add("user_properties", userProperties)
                }

                json.add("events", gson.toJsonTree(it.events, listType))
                json.addProperty("non_personalized_ads", it.nonPersonalizedAds)
            }
        }

    }
}
