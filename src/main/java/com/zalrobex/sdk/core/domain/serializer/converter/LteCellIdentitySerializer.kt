/*
 * Converts an LTE cell identity to and from a Gson JSON object, using Int.MAX_VALUE to mark an
 * unknown integer field. For a non-null source, serialization always writes source, mcc and mnc,
 * writes the cell details only for a known cell id, and gates earfcn and bandwidth on the Android
 * version of the device doing the writing. JsonCellIdentity reads every field once at
 * construction, turning missing integers back into Int.MAX_VALUE and missing names into null. A
 * lazily built Gson and a List<Int> type token in the companion are shared by both directions to
 * handle the bands list.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.weplansdk.CellSource
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LteCellIdentity
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class LteCellIdentitySerializer : ItemSerializer<LteCellIdentity> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LteCellIdentity {
        // Any element that is not a JSON object makes the cast throw.
        return JsonCellIdentity(json as JsonObject)
    }

    override fun serialize(
        src: LteCellIdentity?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return src?.run {
            JsonObject().apply {
                // source is read back with asInt and CellSource.fromValue, defaulting to
                // CellSource.Unknown when the key is missing.
                addProperty("source", source.getValue())
                addProperty("mcc", mcc)
                addProperty("mnc", mnc)
                // Cell details are only written when the cell id is known
                if (getCellId() < Int.MAX_VALUE) {
                    addProperty("ci", getCellId())
                    addProperty("pci", getPci())
                    addProperty("tac", getTac())
                    // The checks use the OS of the device doing the writing: on Nougat or newer
                    // but before Pie, earfcn is written and bandwidth is left out, so reading it
                    // back gives a bandwidth of Int.MAX_VALUE.
                    if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                        addProperty("earfcn", getEarfcn())
                    }
                    if (OSVersionUtils.isGreaterOrEqualThanPie()) {
                        addProperty("bandwidth", getBandwidth())
                    }
                    val bands = getBands()
                    // An empty band list is left out, and JsonCellIdentity turns a missing key
                    // back into an empty list, so both cases read the same.
                    if(bands.isNotEmpty()) {
                        add("bands", gson.toJsonTree(bands, intListType))
                    }
                }

                getOperatorNameShort()?.let { addProperty("operatorNameShort", it) }
                getOperatorNameLong()?.let { addProperty("operatorNameLong", it) }
            }
        }
    }

    companion object {
        /**
         * Built on first use, then reused by serialize and by every JsonCellIdentity.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(emptyList())
        }

        /**
         * The TypeToken keeps the List<Int> element type that erasure would drop, so Gson reads
         * bands as integers.
         */
        private val intListType = object : TypeToken<List<Int>>() {}.type
    }

    class JsonCellIdentity(json: JsonObject) : LteCellIdentity {

        override val source: CellSource = json.get("source")?.asInt?.let { CellSource.fromValue(it) } ?: CellSource.Unknown

        /**
         * A missing ci gives Int.MAX_VALUE, which serialize treats as unknown, so pci, tac,
         * earfcn, bandwidth and bands are then omitted.
         */
        private val cellId: Int = json.get("ci")?.asInt ?: Int.MAX_VALUE
        override fun getCellId(): Int {
            return cellId
        }

        override val mcc: Int = json.get("mcc")?.asInt ?: Int.MAX_VALUE

        override val mnc: Int = json.get("mnc")?.asInt ?: Int.MAX_VALUE

        private val pci: Int = json.get("pci")?.asInt ?: Int.MAX_VALUE
        override fun getPci(): Int {
            return pci
        }

        private val tac: Int = json.get("tac")?.asInt ?: Int.MAX_VALUE
        override fun getTac(): Int {
            return tac
        }

        private val earfcn: Int = json.get("earfcn")?.asInt ?: Int.MAX_VALUE
        override fun getEarfcn(): Int {
            return earfcn
        }

        private val bandwidth: Int = json.get("bandwidth")?.asInt ?: Int.MAX_VALUE
        override fun getBandwidth(): Int {
            return bandwidth
        }

        private val operatorNameShort: String? = json["operatorNameShort"]?.asString
        override fun getOperatorNameShort(): String? {
            return operatorNameShort
        }

        private val operatorNameLong: String? = json["operatorNameLong"]?.asString
        override fun getOperatorNameLong(): String? {
            return operatorNameLong
        }

        /**
         * getAsJsonArray throws if bands is present but is not an array.
         */
        private val bands: List<Int> = if (json.has("bands")) {
            gson.fromJson(json.getAsJsonArray("bands"), intListType)
        } else {
            listOf()
        }


        override fun getBands(): List<Int> {
            return bands
        }

    }
}
