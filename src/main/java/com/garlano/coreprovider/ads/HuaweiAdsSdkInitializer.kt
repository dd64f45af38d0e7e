/*
 * Starts the AdMob and Huawei ad SDKs from one call and mutes each one's ad audio. AdMob's request
 * configuration gets the test device ids before it is initialized, so they are in place for every
 * later request.
 */
package com.garlano.coreprovider.ads

import android.annotation.SuppressLint
import android.content.Context
import com.garlano.coreprovider.test.AdMobTestDevices
import com.google.android.gms.ads.MobileAds
import com.huawei.hms.ads.HwAds

internal object HuaweiAdsSdkInitializer : AdsSdkInitializer {

    @SuppressLint("MissingPermission")
    override fun initSdks(applicationContext: Context) {
        MobileAds.setRequestConfiguration(
            MobileAds.getRequestConfiguration().toBuilder()
                .setTestDeviceIds(AdMobTestDevices.getTestDevices())
                .build()
        )

        MobileAds.initialize(applicationContext)
        MobileAds.setAppVolume(0.0f)

        HwAds.init(applicationContext)
        HwAds.setVideoVolume(0.0f)
    }
}
