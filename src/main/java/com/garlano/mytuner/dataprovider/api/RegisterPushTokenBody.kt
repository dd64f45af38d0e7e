/*
 * Gson body for registering push tokens; pushToken defaults to an empty string so callers may pass
 * only firebasePushToken, which itself may be null.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

internal data class RegisterPushTokenBody(@SerializedName("app_codename") val appCodename: String,
                                 @SerializedName("device_token") val deviceToken: String,
                                 @SerializedName("push_token") val pushToken: String = "",
                                 @SerializedName("firebase_push_token") val firebasePushToken: String?)
