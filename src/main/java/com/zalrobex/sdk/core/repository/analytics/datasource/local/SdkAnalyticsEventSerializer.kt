/*
 * Converts analytics events to and from a JSON object holding the name, a params array and a
 * millisecond timestamp. serialize builds the object directly and hands the params list to a
 * private Gson that sends every EventParam through ParamSerializer. deserialize wraps the object
 * in JsonEvent, which reads the same fields back. ParamSerializer turns each param entry into a
 * typed EventParam or into null.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.local

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.EventParam
import com.zalrobex.weplansdk.ParamType
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SdkAnalyticsEventSerializer:
    ItemSerializer<AnalyticsEvent>

{

    companion object {
        /**
         * Registered as a hierarchy adapter, so StringParam, LongParam and any other EventParam
         * subtype all pass through ParamSerializer.
         */
        private val gson: Gson =
            GsonBuilder().registerTypeHierarchyAdapter(EventParam::class.java, ParamSerializer())
                .create()
        /**
         * serialize and JsonEvent share this list type, so both directions agree on the element
         * type.
         */
        private val listType: Type = object : TypeToken<List<EventParam<Any>>>() {}.type
    }

    override fun serialize(
        src: AnalyticsEvent?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        if (src == null) return null

        return JsonObject().let {
            it.addProperty("name", src.name)
            it.add("params", gson.toJsonTree(src.params, listType))
            it.addProperty("timestamp", src.date.millis)

            it
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AnalyticsEvent? {
        if (json == null) return null

        return JsonEvent(json as JsonObject)
    }

    /**
     * Fields are read once, at construction. A missing name becomes an empty string, missing
     * params become an empty list, and a missing timestamp becomes WeplanDate(0).
     */
    internal class JsonEvent(json: JsonObject): AnalyticsEvent {
        override val name: String = json["name"]?.asString ?: ""
        override val params: List<EventParam<Any>> = json.getAsJsonArray("params")?.asJsonArray?.let {
            // Entries that ParamSerializer rejects come back as null and are dropped here. A
            // stored list of three params with one Unknown type reads back as two.
            gson.fromJson<List<EventParam<Any>?>>(it, listType)?.filterNotNull()
        } ?: emptyList()

        override val date: WeplanDate = json["timestamp"]?.asLong?.let {
            WeplanDate(it)
        } ?: WeplanDate(0)

    }

    @SuppressWarnings("MaxLineLength")
    internal class ParamSerializer: ItemSerializer<EventParam<Any>> {
        override fun serialize(
            src: EventParam<Any>?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement? {
            if (src == null) return null

            return JsonObject().let { json ->
                json.addProperty("type", src.type.code)
                json.addProperty("key", src.key)
                // Unknown is the only type that reaches the else branch. Its value is stored as
                // text, but deserialize later discards it.
                when (src.type) {
                    ParamType.StringValue -> json.addProperty("value", src.value as String)
                    ParamType.LongValue -> json.addProperty("value", src.value as Long)
                    else -> json.addProperty("value", src.value.toString())
                }
                json
            }
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): EventParam<Any>? {
            return when(json) {
                is JsonObject -> {

                    // The type is read as a string and mapped through ParamType.fromCode. A
                    // missing type field yields Unknown, which is rejected below.
                    val eventParamType = (json["type"]?.asString?.let { ParamType.fromCode(it) }?:ParamType.Unknown)
                    // A param without a key is skipped by returning null.
                    val key = json["key"]?.asString ?: return null

                    return when(eventParamType) {
                        ParamType.Unknown -> null
                        ParamType.StringValue -> {
                            EventParam.StringParam(key, json["value"]
                                ?.asString!!)

                        }
                        ParamType.LongValue -> {
                            EventParam.LongParam(key, json["value"]
                                ?.asLong!!)
                        }
                    }

                }
                else -> {
                    // Non-object elements yield null, and JsonEvent filters them out.
                    null
                }
            }
        }
    }
}
