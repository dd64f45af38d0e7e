/*
 * Converts notification info to and from a JSON object keyed iconResourceId, title and body.
 * Serialization copies the three properties from the source, while deserialization wraps the
 * object in a class that reads each key once, at construction, and substitutes a default for any
 * key that is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.R
import com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationInfo
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SdkNotificationSerializer: ItemSerializer<SdkNotificationInfo> {

    override fun serialize(src: SdkNotificationInfo?,
                           typeOfSrc: Type?,
                           context: JsonSerializationContext?): JsonElement? {

        // A null source yields a null element, not an empty object.
        if (src == null) return null

        return JsonObject().apply {
            addProperty("iconResourceId", src.iconResourceId)
            addProperty("title", src.title)
            addProperty("body", src.body)
        }
    }

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): SdkNotificationInfo? {

        // A non-null element must be a JSON object, since any other element type makes this cast
        // throw.
        return if (json == null) null else DeserializedSdkNotificationInfo(json as JsonObject)
    }

    class DeserializedSdkNotificationInfo(jsonObject: JsonObject): SdkNotificationInfo {
        /**
         * An absent icon key falls back to the bundled white logo drawable, and absent title or
         * body keys fall back to the values in SdkNotificationInfo.DEFAULT.
         */
        override val iconResourceId: Int =
            jsonObject["iconResourceId"]?.asInt ?: R.drawable.sdk_notification_white_logo
        override val title: String =
            jsonObject["title"]?.asString ?: SdkNotificationInfo.DEFAULT.title
        override val body: String =
            jsonObject["body"]?.asString ?: SdkNotificationInfo.DEFAULT.body

    }
}
