/*
 * Response that carries metadata for several radios, or null when the JSON has no radios_metadata
 * list.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

internal class RadiosMetadataResponse : BaseResponse() {
    @SerializedName("radios_metadata")
    var radiosMetadata: List<RadioMetadata>? = null
}
