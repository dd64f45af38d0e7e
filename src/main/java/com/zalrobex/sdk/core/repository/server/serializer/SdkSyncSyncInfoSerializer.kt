/*
 * Serializes an SdkSyncSyncInfo as the sync section of an event: timestamp, timezone, sync SDK
 * version code and name, wifi and firehose flags, security patch, service availability,
 * notification type, location-allow-all flag, work mode and channel importance all become
 * top-level properties. When called with null it returns an empty object.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.SdkSyncSyncInfo
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SdkSyncSyncInfoSerializer: JsonSerializer<SdkSyncSyncInfo> {
    override fun serialize(
        src: SdkSyncSyncInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            if (src != null) {
                addProperty("timestamp", src.getTimestamp())
                addProperty("timezone", src.getTimezone())
                addProperty("syncSdkVersion", src.getSyncSdkVersion())
                addProperty("syncSdkVersionName", src.getSyncSdkVersionName())
                addProperty("wifi", src.isWifi())
                addProperty("firehose", src.isFirehose())
                addProperty("securityPatch", src.getSecurityPatch())
                addProperty("sdkServiceAvailable", src.isSdkServiceAvailable())
                addProperty("sdkNotificationType", src.getSdkNotificationType())
                addProperty("sdkLocationAllowAll", src.isSdkLocationAllowAll())
                // Work mode and channel importance are written as the result of their getValue
                // call, not as nested objects.
                addProperty("sdkWorkMode", src.getSdkWorkMode().getValue())
                addProperty("channelImportance", src.getChannelImportance().getValue())
            }
        }
    }
}
