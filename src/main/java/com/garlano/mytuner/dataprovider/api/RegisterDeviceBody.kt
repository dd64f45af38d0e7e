/*
 * Device-registration request body for Gson, pairing hardware, OS, screen and app details with
 * locale and country; each property is sent under the snake_case key in its annotation.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

/**
 * serialNumber, locale and countryCode are nullable; the screen dimensions are Ints, so they go
 * out as JSON numbers rather than strings.
 */
internal data class RegisterDeviceBody(@SerializedName("serial_number") val serialNumber: String?,
                              @SerializedName("device_type") val deviceType: String,
                              @SerializedName("os_version") val osVersion: String,
                              @SerializedName("locale") val locale: String?,
                              @SerializedName("hardware_model") val hwModel: String,
                              @SerializedName("screen_width") val screenWidth: Int,
                              @SerializedName("screen_height") val screenHeight: Int,
                              @SerializedName("country_code") val countryCode: String?,
                              @SerializedName("app_codename") val appCodename: String,
                              @SerializedName("app_version") val appVersion: String)
