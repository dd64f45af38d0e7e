/*
 * Serializes a sync event as the JSON of its KPI data, with five metadata sections added to the
 * same object. The data part comes from the serializer that CustomKpiSerializerProvider gives for
 * the KpiMetadata passed in. The event is then handed to one shared Gson instance five times, each
 * time typed as a different interface, so the serializer registered for that interface writes only
 * its own slice of the event.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.sdk.core.domain.api.serializer.CustomKpiSerializerProvider
import com.zalrobex.weplansdk.KpiData
import com.zalrobex.weplansdk.KpiMetadata
import com.zalrobex.weplansdk.SdkSyncAppHostInfo
import com.zalrobex.weplansdk.SdkSyncClientInfo
import com.zalrobex.weplansdk.SdkSyncDeviceInfo
import com.zalrobex.weplansdk.SdkSyncEvent
import com.zalrobex.weplansdk.SdkSyncNetworkInfo
import com.zalrobex.weplansdk.SdkSyncSyncInfo
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SdkSyncEventSerializer<EVENT: SdkSyncEvent<DATA>, DATA: KpiData>(
    kpiMetadata: KpiMetadata<*, DATA>
): JsonSerializer<EVENT> {

    companion object {
        private val gson = GsonBuilder()
            .registerTypeAdapter(SdkSyncClientInfo::class.java, SdkSyncClientInfoSerializer())
            .registerTypeAdapter(SdkSyncSyncInfo::class.java, SdkSyncSyncInfoSerializer())
            .registerTypeAdapter(SdkSyncNetworkInfo::class.java, SdkSyncNetworkInfoSerializer())
            .registerTypeAdapter(SdkSyncAppHostInfo::class.java, SdkSyncAppHostInfoSerializer())
            .registerTypeAdapter(SdkSyncDeviceInfo::class.java, SdkSyncDeviceInfoSerializer())
            .create()
    }

    private val dataSerializer = CustomKpiSerializerProvider.get(kpiMetadata)
        .serializer as JsonSerializer<DATA>

    override fun serialize(
        src: EVENT,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // The data serializer must return a JsonObject for this cast to succeed. The sections are
        // added to that object, so a data field named sdk, sync, network, app or deviceInfo is
        // replaced.
        return (dataSerializer.serialize(src.getData(), typeOfSrc, context) as JsonObject).apply {
            add("sdk", gson.toJsonTree(src, SdkSyncClientInfo::class.java))
            add("sync", gson.toJsonTree(src, SdkSyncSyncInfo::class.java))
            add("network", gson.toJsonTree(src, SdkSyncNetworkInfo::class.java))
            add("app", gson.toJsonTree(src, SdkSyncAppHostInfo::class.java))
            add("deviceInfo", gson.toJsonTree(src, SdkSyncDeviceInfo::class.java))
        }
    }



}
