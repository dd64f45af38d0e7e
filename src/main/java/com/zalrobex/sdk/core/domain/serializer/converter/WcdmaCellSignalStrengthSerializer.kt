package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SignalStrengthSource
import com.zalrobex.weplansdk.WcdmaCellSignalStrength
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class WcdmaCellSignalStrengthSerializer : ItemSerializer<WcdmaCellSignalStrength> {

    // Missing values are reported as Int.MAX_VALUE
    class JsonSignalStrength(json: JsonObject): WcdmaCellSignalStrength {
        /**
         * Read eagerly; a missing source falls back to Unknown.
         */
        private val sourceValue: SignalStrengthSource = json["source"]?.asInt?.let { SignalStrengthSource.get(it) } ?: SignalStrengthSource.Unknown
        /**
         * Values are parsed on first access, so this instance keeps the JsonObject alive.
         */
        private val primaryValue: Int by lazy { json[CellSignalStrengthSerializer.JsonCellSignalStrength.primaryKey()]?.asInt ?: Int.MAX_VALUE }
        private val secondaryValue: Int by lazy { json[CellSignalStrengthSerializer.JsonCellSignalStrength.secondaryKey()]?.asInt ?: Int.MAX_VALUE }
        private val tertiaryValue: Int by lazy { json[CellSignalStrengthSerializer.JsonCellSignalStrength.tertiaryKey()]?.asInt ?: Int.MAX_VALUE }

        private val bitErrorRateValue: Int by lazy { json["bitErrorRate"]?.asInt ?: Int.MAX_VALUE }
        private val rssiValue: Int by lazy { json["rssi"]?.asInt ?: Int.MAX_VALUE }
        private val rscpValue: Int by lazy { json["rscp"]?.asInt ?: Int.MAX_VALUE }
        private val ecnoValue: Int by lazy { json["ecno"]?.asInt ?: Int.MAX_VALUE }

        override fun getEcno(): Int = ecnoValue

        override fun getRscp(): Int = rscpValue

        override fun getPrimaryStrength(): Int = primaryValue

        override fun getSecondaryStrength(): Int = secondaryValue

        override fun getRssi(): Int = rssiValue

        override val source: SignalStrengthSource
            get() = this.sourceValue

        override fun getBitErrorRate(): Int = bitErrorRateValue

    }

    /**
     * Shared fields come from CellSignalStrengthSerializer. The cast assumes it returns a
     * JsonObject, and the WCDMA fields are added to that same object.
     */
    override fun serialize(
        src: WcdmaCellSignalStrength,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? = (CellSignalStrengthSerializer().serialize(src, typeOfSrc, context) as JsonObject).apply {
        addPropertyIfValid(this, "bitErrorRate", src.getBitErrorRate())
        addPropertyIfValid(this, "rssi", src.getRssi())
        addPropertyIfValid(this, "rscp", src.getRscp())
        addPropertyIfValid(this, "ecno", src.getEcno())
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): WcdmaCellSignalStrength? {
        // A non-object element throws ClassCastException here rather than returning null.
        return JsonSignalStrength(json as JsonObject)
    }


    /**
     * Int.MAX_VALUE marks an unavailable value and is left out of the JSON. JsonSignalStrength
     * reads a missing key back as Int.MAX_VALUE, so the marker survives a round trip.
     */
    private fun addPropertyIfValid(jsonObject: JsonObject, name: String, value: Int) {
        if(value != Int.MAX_VALUE) {
            jsonObject.addProperty(name, value)
        }
    }
}
