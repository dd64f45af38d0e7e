/*
 * Turns an SdkSyncAppHostInfo into a flat JSON object of the host app's version, package name,
 * target SDK, granted permissions and debug flag. When called with null it returns an empty
 * object. Only the permission list goes through a plain Gson instance, which is built lazily and
 * shared by all instances.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.SdkSyncAppHostInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SdkSyncAppHostInfoSerializer: JsonSerializer<SdkSyncAppHostInfo> {

    companion object {
        private val gson: Gson by lazy {
            GsonBuilder()
                .create()
        }

        /**
         * Passed to toJsonTree so that the permissions are written as a JSON array of strings.
         */
        private val listType: Type = object: TypeToken<List<String>>() {}.type
    }

    override fun serialize(
        src: SdkSyncAppHostInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            if (src != null) {
                addProperty("appVersion", src.getAppVersion())
                addProperty("packageName", src.getPackageName())
                addProperty("targetSdk", src.getTargetSdk())
                add("grantedPermissions", gson.toJsonTree(src.getGrantedPermissions(), listType))
                addProperty("debug", src.isDebug())
            }
        }
    }
}
