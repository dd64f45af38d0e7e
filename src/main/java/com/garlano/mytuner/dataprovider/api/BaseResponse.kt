/*
 * Base for API responses: Gson reads the error code and error message from the JSON into it.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

open class BaseResponse {
    @SerializedName("error_code")
    var errorCode: Int = 0

    @SerializedName("error_message")
    private var errorMessage: String = ""
}
