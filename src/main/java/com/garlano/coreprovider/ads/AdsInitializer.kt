/*
 * Starts the ad SDKs: MibeFen on a shared, lazily started background thread, and Google Mobile Ads
 * with test devices and muted audio. initialize posts the MibeFen setup to that thread, so the
 * caller returns at once. initMobileAds runs on the caller's thread. The background thread is
 * created and started on the first call to getBackgroundThread.
 */
package com.garlano.coreprovider.ads

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import com.garlano.coreprovider.ads.mibefen.MibeFenParams
import com.garlano.coreprovider.test.TestDevices
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.AHSdkDebug
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.InitializationFailureReason
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import com.google.android.gms.ads.MobileAds
import timber.log.Timber

object AdsInitializer {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls still create and start
     * only one HandlerThread.
     */
    private val backgroundThreadLazy = lazy {
        HandlerThread("backgroundThread").apply { start() }
    }

    fun getBackgroundThread(): HandlerThread {
        return backgroundThreadLazy.value
    }

    /**
     * With debug off, blockAll is ignored; initMibeFenSdk passes false, so the disabled config is
     * the one used.
     */
    private fun createDebugConfig(debug: Boolean, blockAll: Boolean = false): AHSdkDebug {
        if (!debug) {
            return AHSdkDebug(false)
        }
        return AHSdkDebug(true).withBlockAll(blockAll)
    }

    fun initialize(
        application: Application,
        apiKey: String,
        mibeFenParams: MibeFenParams
    ) {
        // An empty key skips MibeFen setup entirely, and nothing is posted to the background
        // thread.
        if (apiKey.isEmpty()) {
            return
        }
        // The Handler targets the background looper, so initMibeFenSdk runs off the calling
        // thread.
        val backgroundHandler = Handler(getBackgroundThread().looper)
        backgroundHandler.post {
            initMibeFenSdk(application, apiKey, mibeFenParams)
        }
    }

    fun onTcStringChanged(tcString: String) { }

    @Suppress("MemberVisibilityCanBePrivate")
    fun initMobileAds(application: Application) {
        // Test device ids go into the request configuration before initialize, so they apply from
        // the first request.
        val testDeviceIds = TestDevices.getTestDevices(application)

        val configuration = MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTestDeviceIds(testDeviceIds)
            .build()
        MobileAds.setRequestConfiguration(configuration)
        MobileAds.initialize(application)
        // Zero volume and muted together keep ad audio silent app-wide.
        MobileAds.setAppVolume(0f)
        MobileAds.setAppMuted(true)
    }

    private fun initMibeFenSdk(
        application: Application,
        apiKey: String,
        mibeFenParams: MibeFenParams
    ) {
        // Success and failure are only logged; nothing is retried or reported back to the caller.
        MibeFen.initialize(
            application,
            AHSdkConfiguration.Builder(apiKey)
                .withDebugConfig(createDebugConfig(false))
                .withMuteAd(mibeFenParams.muteSound)
                .build(),
            object : OnMibeFenInitializationCompleteListener {
                override fun onSuccess() {
                    Timber.i("MibeFen SDK Initialized Successfully")
                }

                override fun onFailure(reason: InitializationFailureReason) {
                    Timber.e("MibeFen SDK Initialization Failed: ${reason.readableHumanReason}")
                }
            }
        )
    }
}
