/*
 * Gson model of an echo response whose asn and asn_org fields are exposed as the Wi-Fi provider's
 * ASN and name. Each field stays an empty string when the JSON lacks it.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response

import com.zalrobex.weplansdk.WifiProviderInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EchoResponse: WifiProviderInfo {

    @Expose
    @SerializedName("asn")
    val asnRaw: String = ""

    @Expose
    @SerializedName("asn_org")
    val asnOrg: String = ""

    override fun getWifiProviderAsn(): String {
        return asnRaw
    }

    override fun getWifiProviderName(): String {
        return asnOrg
    }

}
