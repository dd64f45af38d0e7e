/*
 * Gson body for a search request: the search terms plus app, country, locale, device and user
 * identifiers, each sent under the snake_case key in its annotation.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

internal data class SearchBody(@SerializedName("app_codename") val appCodename: String,
                      @SerializedName("search_terms") val searchTerms: String,
                      @SerializedName("country_code") val countryCode: String,
                      @SerializedName("locale") val locale: String,
                      @SerializedName("device_token") val deviceToken: String,
                      @SerializedName("user_token") val userToken: String)
