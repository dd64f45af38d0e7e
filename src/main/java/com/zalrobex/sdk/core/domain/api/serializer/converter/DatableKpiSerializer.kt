/*
 * Writes a DatableKpi as a three-field object: the date in millis under the timestamp key, the
 * local date's timezone under the timezone key, and a TemporalId created from that local date
 * under the fixed key uuid. The first two keys can be renamed through the constructor, and a null
 * src gives null.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.DatableKpi
import com.zalrobex.weplansdk.TemporalId
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class DatableKpiSerializer(
    private val timestampKey: String = DefaultTimestampKey,
    private val timezoneKey: String = DefaultTimezoneKey
) : JsonSerializer<DatableKpi?> {

    companion object {
        private const val DefaultTimestampKey = "timestamp"
        private const val DefaultTimezoneKey = "timezone"
    }

    override fun serialize(
        src: DatableKpi?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty(timestampKey, src.date.millis)
                addProperty(timezoneKey, src.date.toLocalDate().timezone)
                addProperty("uuid", TemporalId.create(src.date.toLocalDate()))

            }
        }
    }

}
