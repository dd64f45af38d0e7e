/*
 * Response that carries a device token, which is null when the JSON does not supply one.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

internal class DeviceTokenResponse : BaseResponse() {
    @SerializedName("device_token")
    var deviceToken: String? = null
}
