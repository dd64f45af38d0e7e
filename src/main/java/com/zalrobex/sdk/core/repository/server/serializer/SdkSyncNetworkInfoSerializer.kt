/*
 * Writes an SdkSyncNetworkInfo as the network section of a sync event. The nci value, network and
 * SIM operator codes and names, SIM country, MCC, MNC and the network and cell coverage access
 * values sit at the top level. The preferred network mode is nested under preferredNetwork as its
 * mode plus one boolean each for 5G, 4G, 3G and 2G. When called with null it returns an empty
 * object.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.SdkSyncNetworkInfo
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SdkSyncNetworkInfoSerializer: JsonSerializer<SdkSyncNetworkInfo> {
    override fun serialize(
        src: SdkSyncNetworkInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            if (src != null) {
                addProperty("nci", src.getNci())
                addProperty("operator", src.getOperator())
                addProperty("operatorName", src.getOperatorName())
                addProperty("simCountryIso", src.getSimCountryIso())
                addProperty("simOperator", src.getSimOperator())
                addProperty("simOperatorName", src.getSimOperatorName())
                addProperty("mcc", src.getMcc())
                addProperty("mnc", src.getMnc())
                addProperty("networkCoverageAccess", src.getNetworkCoverageAccess())
                addProperty("cellCoverageAccess", src.getCellCoverageAccess())
                // The nested object keeps the generation flags grouped with the mode instead of
                // mixing them into the top-level properties.
                src.getPreferredNetwork().also { preferredNetworkMode ->
                    add("preferredNetwork", JsonObject().apply {
                        addProperty("mode", preferredNetworkMode.getMode())
                        addProperty("has5G", preferredNetworkMode.has5G())
                        addProperty("has4G", preferredNetworkMode.has4G())
                        addProperty("has3G", preferredNetworkMode.has3G())
                        addProperty("has2G", preferredNetworkMode.has2G())
                    })
                }
            }
        }
    }
}
