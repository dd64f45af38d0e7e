/*
 * Builds the device section of a sync event: OS version, root flag, brand, manufacturer, device OS
 * version, screen size, model, TAC and language ISO code each become one top-level property. When
 * called with null it returns an empty object rather than JSON null. SdkSyncEventSerializer places
 * the output under the deviceInfo key.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.SdkSyncDeviceInfo
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SdkSyncDeviceInfoSerializer: JsonSerializer<SdkSyncDeviceInfo> {
    override fun serialize(
        src: SdkSyncDeviceInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            if (src != null) {
                addProperty("osVersion", src.getOsVersion())
                addProperty("isRooted", src.isRooted())
                addProperty("deviceBrand", src.getDeviceBrand())
                addProperty("deviceManufacturer", src.getDeviceManufacturer())
                addProperty("deviceOsVersion", src.getDeviceOsVersion())
                addProperty("deviceScreenSize", src.getDeviceScreenSize())
                addProperty("deviceModel", src.getDeviceModel())
                addProperty("deviceTac", src.getDeviceTac())
                addProperty("deviceLanguageIso", src.getDeviceLanguageIso())
            }
        }
    }
}
