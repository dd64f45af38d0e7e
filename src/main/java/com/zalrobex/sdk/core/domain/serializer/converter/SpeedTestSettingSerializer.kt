/*
 * Converts speed-test settings to and from a JSON object holding kpi, config and server, each a
 * nested object mapped by a lazily built Gson shared across instances. Writing hands every field
 * to Gson. Reading goes through SettingResult, which parses all three in its constructor and falls
 * back to the default setting or the default test point when a key is missing, so a partial object
 * still yields a complete setting.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.SpeedTestConfig
import com.zalrobex.weplansdk.SpeedTestKpi
import com.zalrobex.weplansdk.SpeedTestSetting
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SpeedTestSettingSerializer : ItemSerializer<SpeedTestSetting> {

    companion object {
        private val gsonLazy = lazy {
            GsonFactory.getGson(
                listOf(
                    TestPoint::class.java,
                    SpeedTestConfig::class.java,
                    SpeedTestKpi::class.java,
                )
            )
        }
        private val gson: Gson by gsonLazy
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SpeedTestSetting? {
        // Null input gives null, and a non-object element makes the cast throw.
        return json?.let { SettingResult(it as JsonObject) }
    }

    override fun serialize(src: SpeedTestSetting?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let { it ->
            JsonObject().apply {
                add("kpi", gson.toJsonTree(it.kpi, SpeedTestKpi::class.java))
                add("config", gson.toJsonTree(it.config, SpeedTestConfig::class.java))
                add("server", gson.toJsonTree(it.server, TestPoint::class.java))
            }
        }
    }

    class SettingResult(json: JsonObject) : SpeedTestSetting {
        /**
         * The fallback covers only an absent key: a kpi value that is present but not an object
         * makes asJsonObject throw instead of using the default, and config behaves the same way.
         */
        override val kpi: SpeedTestKpi =
            json["kpi"]?.asJsonObject?.let { gson.fromJson<SpeedTestKpi>(it, SpeedTestKpi::class.java) } ?: SpeedTestSetting.default.kpi
        override val config: SpeedTestConfig =
            json["config"]?.asJsonObject?.let { gson.fromJson<SpeedTestConfig>(
                it,
                SpeedTestConfig::class.java
            )
            } ?: SpeedTestSetting.default.config
        /**
         * Unlike kpi and config, server is handed to Gson without an object check.
         */
        override val server: TestPoint =
            json["server"]?.let { gson.fromJson<TestPoint>(it, TestPoint::class.java) } ?: TestPoint.default
    }
}
