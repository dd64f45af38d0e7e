/*
 * Converts one speed-test stream result to and from JSON, covering profile name, stats, an
 * optional error, start and end cells, DNS lookup time and server info. Nested values go through a
 * lazily built Gson shared across instances. Writing omits keys whose values are null, and reading
 * through DeserializedStreamResult restores them as null, so optional fields survive a round trip.
 * Missing scalar and list keys get fixed defaults instead.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellIdentity2
import com.zalrobex.weplansdk.CellSignalStrength2
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.StreamError
import com.zalrobex.weplansdk.StreamResult
import com.zalrobex.weplansdk.StreamStats
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SpeedTestStreamResultSerializer : ItemSerializer<StreamResult> {

    companion object {
        /**
         * TypeToken keeps the list's element type, which a plain class literal would lose to
         * erasure, so Gson knows each entry is a Cell.
         */
        private val cellListType
                = object : TypeToken<List<Cell<CellIdentity2, CellSignalStrength2>>>() {}.type

        private val gsonLazy = lazy {
            GsonFactory.getGson(
                listOf(
                    Cell::class.java,
                    StreamStats::class.java,
                    StreamError::class.java
                )
            )
        }
        private val gson: Gson by gsonLazy
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): StreamResult? {
        return json?.let { DeserializedStreamResult(it as JsonObject) }
    }

    override fun serialize(src: StreamResult?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let { it ->
            JsonObject().apply {
                addProperty("profileName", it.profileName)
                // stats, error and both primary cells are written only when non-null, so the
                // reader sees an absent key and yields null.
                it.stats?.let {
                    add("stats", gson.toJsonTree(it, StreamStats::class.java))
                }
                it.error?.let {
                    add("error", gson.toJsonTree(it, StreamError::class.java))
                }
                it.primaryCellStart?.let {
                    add("primaryCellStart", gson.toJsonTree(it, Cell::class.java))
                }
                // Secondary lists are always written, even when empty, using the captured list
                // type rather than a single-cell class.
                add("secondaryCellListStart", gson.toJsonTree(it.secondaryCellListStart, cellListType))
                it.primaryCellEnd?.let {
                    add("primaryCellEnd", gson.toJsonTree(it, Cell::class.java))
                }
                add("secondaryCellListEnd", gson.toJsonTree(it.secondaryCellListEnd, cellListType))
                addProperty("dnsLookupTimeMillis", it.dnsLookupTimeMillis)
                addProperty("serverInfo", it.serverInfo)
            }
        }
    }

    /**
     * Missing keys fall back to "Unknown", null, an empty list, -1 or "", so {"profileName":"p"}
     * yields profile p, no stats, error or cells, empty lists, DNS time -1 and empty server info.
     */
    class DeserializedStreamResult(json: JsonObject) : StreamResult {
        override val profileName: String = json["profileName"]?.asString ?: "Unknown"
        /**
         * A present key whose value is not an object makes asJsonObject throw rather than yielding
         * null.
         */
        override val stats: StreamStats? = json["stats"]?.asJsonObject?.let { gson.fromJson<StreamStats>(it, StreamStats::class.java) }
        override val error: StreamError? = json["error"]?.asJsonObject?.let { gson.fromJson<StreamError>(it, StreamError::class.java) }
        /**
         * Single cells are read against the raw Cell class and then cast to the typed form; the
         * cast is unchecked, so the generic arguments are not verified here.
         */
        override val primaryCellStart: Cell<CellIdentity2, CellSignalStrength2>? = json["primaryCellStart"]?.asJsonObject?.let { gson.fromJson(it, Cell::class.java) as Cell<CellIdentity2, CellSignalStrength2>? }
        override val secondaryCellListStart: List<Cell<CellIdentity2, CellSignalStrength2>> = json["secondaryCellListStart"]?.asJsonArray?.let { gson.fromJson(it, cellListType) as List<Cell<CellIdentity2, CellSignalStrength2>>? } ?: emptyList()
        override val primaryCellEnd: Cell<CellIdentity2, CellSignalStrength2>? = json["primaryCellEnd"]?.asJsonObject?.let { gson.fromJson(it, Cell::class.java) as Cell<CellIdentity2, CellSignalStrength2>? }
        override val secondaryCellListEnd: List<Cell<CellIdentity2, CellSignalStrength2>> = json["secondaryCellListEnd"]?.asJsonArray?.let { gson.fromJson(it, cellListType) as List<Cell<CellIdentity2, CellSignalStrength2>>? } ?: emptyList()
        override val dnsLookupTimeMillis: Long = json["dnsLookupTimeMillis"]?.asLong ?: -1
        override val serverInfo: String = json["serverInfo"]?.asString ?: ""
    }
}
