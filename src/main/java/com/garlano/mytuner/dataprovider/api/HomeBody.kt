/*
 * Gson maps each property to the snake_case key in its annotation, so renaming a Kotlin property
 * keeps the JSON unchanged; all six fields are non-null strings.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

internal data class HomeBody(@SerializedName("app_codename") val appCodename: String,
                           @SerializedName("country_code") val countryCode: String,
                           @SerializedName("locale") val locale: String,
                           @SerializedName("user_token") val userToken: String,
                           @SerializedName("device_token") val deviceToken: String,
                           @SerializedName("top_type") val topType: String)
