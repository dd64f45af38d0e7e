/*
 * Converts WebAnalysisSettingsData to and from a JSON object with two Long keys, loadWaitMillis
 * and maxWaitMillis. Reading fills each missing key from WebAnalysisSettingsData.Default, and
 * writing always emits both keys for a non-null source.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WebAnalysisSettingsData
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class WebAnalysisSettingsSerializer : ItemSerializer<WebAnalysisSettingsData> {

    /**
     * Each key falls back on its own. For example, {"maxWaitMillis": 5000} gives the default
     * loadWaitMillis and a maxWaitMillis of 5000.
     */
    class WebAnalysisSettings(json: JsonObject): WebAnalysisSettingsData {
        private val loadWaitMillis: Long = json["loadWaitMillis"]?.asLong ?: WebAnalysisSettingsData.Default.getLoadWaitMillis()
        private val maxWaitMillis: Long = json["maxWaitMillis"]?.asLong ?: WebAnalysisSettingsData.Default.getMaxWaitMillis()
        override fun getLoadWaitMillis(): Long = loadWaitMillis

        override fun getMaxWaitMillis(): Long = maxWaitMillis
    }

    /**
     * A null element returns null; an element that is not an object makes the cast throw.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WebAnalysisSettingsData? {
        return json?.let {
            WebAnalysisSettings(it as JsonObject)
        }
    }

    /**
     * A null src gives an empty object. Reading that object back yields both default values.
     */
    override fun serialize(src: WebAnalysisSettingsData?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonObject().apply {
            src?.also { settings ->
                addProperty("loadWaitMillis", settings.getLoadWaitMillis())
                addProperty("maxWaitMillis", settings.getMaxWaitMillis())
            }
        }
    }


    companion object {

    }
}
