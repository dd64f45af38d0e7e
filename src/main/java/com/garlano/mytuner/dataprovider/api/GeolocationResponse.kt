/*
 * Geolocation result read by Gson, with a country code, latitude and longitude, and a list of
 * geolocation codes.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class GeolocationResponse : BaseResponse() {
    @SerializedName("country_code")
    private var countryCode: String? = null

    @SerializedName("latitude")
    var latitude: Double = 0.toDouble()

    @SerializedName("longitude")
    var longitude: Double = 0.toDouble()

    /**
     * Starts as an empty array, so it is never null when the field is absent.
     */
    @SerializedName("geolocation_codes")
    var geolocationCodes: Array<String> = arrayOf()
}
