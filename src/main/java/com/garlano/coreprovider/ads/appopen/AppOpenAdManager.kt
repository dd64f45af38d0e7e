/*
 * Holds at most one Google Mobile Ads app-open ad for one ad unit and shows it. load requests an
 * ad only when none is held. Its callback stores the ad and wires paid events to the caller's
 * listener. show attaches a full-screen callback and displays the held ad; dismissal or a failed
 * show drops the reference, so the next load can fetch a fresh ad. isShowing blocks a second show
 * while one is on screen, and destroy clears both fields.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import androidx.core.os.bundleOf
import com.garlano.coreprovider.ads.domain.AdFormat2
import com.garlano.coreprovider.ads.domain.AdUnitConfiguration
import com.garlano.coreprovider.ads.error.admob.toErrorType
import com.garlano.coreprovider.ads.listeners.AdLoadListener
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import com.google.android.gms.ads.toDomain
import timber.log.Timber

@Suppress("MemberVisibilityCanBePrivate")
class AppOpenAdManager(private val configuration: AdUnitConfiguration) : AppOpenAdController {

    /** App Open Ad object. */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Set true only from onAdShowedFullScreenContent, and cleared on dismiss, show failure or
     * destroy.
     */
    private var isShowing: Boolean = false

    override fun isAdLoaded(): Boolean = appOpenAd != null

    /**
     * Returns false without calling the listener when an ad is already on screen or none is
     * loaded; true means show was called and the outcome arrives through listener.
     */
    override fun show(activity: Activity, listener: AppOpenShowCallback): Boolean {
        if (isShowing) {
            Timber.i("AppOpen is already showing")
            return false
        }
        if (!isAdLoaded()) {
            Timber.i("Could not show AppOpen (not loaded)")
            return false
        }

        Timber.i("About to show AppOpen ad")
        val currentAppOpenAd = appOpenAd!!
        val callback = createFullScreenCallback(listener)
        currentAppOpenAd.fullScreenContentCallback = callback
        currentAppOpenAd.show(activity)
        return true
    }

    override fun load(
        application: Application,
        nonPersonalizedAds: Boolean?,
        callback: AppOpenLoadCallback?,
        paidEventListener: AdLoadListener,
    ) {
        // Skips the request while an ad is held, and then invokes no callback.
        if (isAdLoaded()) {
            return
        }
        Timber.i("Loading new request")
        val request = createAdRequest(nonPersonalizedAds)
        AppOpenAd.load(
            application,
            configuration.adUnit,
            request,
            createLoadCallback(paidEventListener, callback)
        )
    }

    override fun destroy() {
        appOpenAd = null
        isShowing = false
    }

    private fun createAdRequest(nonPersonalizedAds: Boolean?): AdRequest {
        val builder: AdRequest.Builder = AdRequest.Builder()
        // Only an explicit true adds the npa extra; null and false both send a plain request.
        if (nonPersonalizedAds == true) {
            val extras =
                bundleOf("npa" to "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }

    private fun createLoadCallback(
        paidEventListener: AdLoadListener,
        callback: AppOpenLoadCallback?
    ) = object : AppOpenAdLoadCallback() {
        override fun onAdLoaded(loadedAppOpenAd: AppOpenAd) {
            loadedAppOpenAd.setOnPaidEventListener {
                paidEventListener.onResult(AdFormat2.APP_OPEN, it.toDomain())
            }
            appOpenAd = loadedAppOpenAd
            callback?.onAdLoaded(this@AppOpenAdManager)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            Timber.e("Failed to preload AppOpen: %s", error.toString())
            // Clears any held ad, then maps the error to a domain type for the caller.
            this@AppOpenAdManager.appOpenAd = null
            val errorValue = error.toErrorType()
            callback?.onAdLoadFailed(errorValue)
        }
    }

    private fun createFullScreenCallback(
        listener: AppOpenShowCallback
    ) = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Set the reference to null so isAdLoaded() returns false.
            appOpenAd = null
            isShowing = false
            listener.onDismiss()
        }

        // Dropping the failed ad makes isAdLoaded false, so the next load can request a
        // replacement.
        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            appOpenAd = null
            isShowing = false
            listener.onShowFailed("Failed to show AppOpen ad: $error")
        }

        override fun onAdShowedFullScreenContent() {
            isShowing = true
            listener.onShow()
        }
    }
}
