package com.google.ads.mediation.mobilefuse

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.VersionInfo

/**
 * The MobileFuse mediation adapter AdMob loads by class name: initialising starts the MobileFuse SDK for
 * every app key the mediation configurations name.
 */
class MobileFuseAdapter : Adapter() {

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        val appKeys = mediationConfigurations.mapNotNull { it.appKeyOrNull }.filter { it.isNotBlank() }.toSet()
        MobileFuseHelper.initSdkWithMultipleAppKeys(context, appKeys) { success ->
            if (success) {
                initializationCompleteCallback.onInitializationSucceeded()
            } else {
                initializationCompleteCallback.onInitializationFailed(
                    AdMobError(AdRequest.ERROR_CODE_APP_ID_MISSING, "MobileFuse SDK initialization error").message
                )
            }
        }
    }

    override fun getVersionInfo(): VersionInfo = adapterVersionInfo

    override fun getSDKVersionInfo(): VersionInfo = mobileFuseSdkVersionInfo
}
