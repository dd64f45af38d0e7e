/*
 * Flattens an SdkSyncClientInfo into one JSON object: the SDK version code and name, the client
 * id, and the app user id, temp id, user account and sub id, with the last three each paired with
 * a timestamp. When called with null it returns an empty object. SdkSyncEventSerializer registers
 * it and places its output under the sdk key.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.SdkSyncClientInfo
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SdkSyncClientInfoSerializer: JsonSerializer<SdkSyncClientInfo> {
    override fun serialize(
        src: SdkSyncClientInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            if (src != null) {
                addProperty("sdkVersion", src.sdkVersion)
                addProperty("sdkVersionName", src.sdkVersionName)
                // The clientId property is written under the key rawClientId.
                addProperty("rawClientId", src.clientId)
                addProperty("appUserId", src.getAppUserId())
                addProperty("tempId", src.getTempId())
                addProperty("tempIdTimestamp", src.getTempIdTimestamp())
                addProperty("userAccount", src.getUserAccount())
                addProperty("userAccountCreationTimestamp", src.getUserAccountCreationTimestamp())
                addProperty("subId", src.getSubId())
                addProperty("subIdCreationTimestamp", src.getSubIdCreationTimestamp())
            }
        }
    }
}
