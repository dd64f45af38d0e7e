/*
 * Posts a wipe request for this device to the wipe endpoint and turns the server-wipe flag off
 * only when the reply settles the matter. The request carries the company id and label from the
 * company config, the device id, the m2uuid and the app package name. A 202 whose operation names
 * this device and company, or a 400, clears the flag. A 500, a thrown error or any other reply
 * leaves the flag set.
 */
package com.pelmelix.m2sdk.data_collection

import android.content.Context
import com.pelmelix.m2sdk.business.models.DeviceInfo
import com.pelmelix.m2sdk.configuration.ConfigurationHolder
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.network.ApiEndpoint
import com.pelmelix.m2sdk.network.ConverterType
import com.pelmelix.m2sdk.network.NetworkFactory
import com.pelmelix.m2sdk.utils.FirebaseAnalyticsEvents
import retrofit2.Response

private const val LOG_TAG = "DataWipeOrchestrator"

internal class ServerWipeApiClient(private val networkFactory: NetworkFactory) {

    val wipeApi =
        networkFactory.createRetrofit(
            ApiEndpoint.WIPE,
            converterType = ConverterType.JSON
        ).createService(WipeApi::class.java)

    suspend fun postServerWipeRequest(
        deviceInfo: DeviceInfo,
        wipeLogger: M2SDKLogger,
        context: Context
    ) {
        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_request")
        val config = ConfigurationHolder().getCompanyConfig()
        // Any throwable from the call, including a network failure, becomes a null response, which
        // matches none of the status checks below.
        val response: Response<ServerWipeResponse>? = try {
            wipeApi.deleteUserData(
                wipePostObject(
                    companyId = config.companyId,
                    deviceId = deviceInfo.deviceId,
                    m2uuid = deviceInfo.m2uuid!!,
                    label = config.label,
                    app = context.packageName
                )
            )
        } catch (e: Throwable) {
            wipeLogger.i(LOG_TAG, "Server wipe failed:" + e)
            val codeFromExceptionPlaceholder = e.toString()
            null
        }

        if (response?.code() == 202) {
            if (response.body()?.operation != null) {
                // The target is compared as a string, so a device id of 42 matches only a target
                // of exactly "42".
                if (response.body()!!.operation!!.target == deviceInfo.deviceId.toString() &&
                    response.body()!!.operation!!.companyId == config.companyId
                ) {
                    ConfigurationHolder().setServerDataNeedsWipe(false)

                    wipeLogger.i(LOG_TAG, "Server wipe success")
                    FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_202")
                } else {
                    FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_202_no_match")
                }
            }
        }
        // A 400 also clears the flag, so a rejected request is not sent again; the return skips
        // the 500 check.
        if (response?.code() == 400) {
            ConfigurationHolder().setServerDataNeedsWipe(false)
            wipeLogger.i(LOG_TAG, "Server wipe failed: 400")

            FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_400")
            return
        }

        if (response?.code() == 500) {
            FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_500")
            wipeLogger.i(LOG_TAG, "Server wipe failed: 500")
        }
    }
}
