// Stand-in for the MibeFen ad-quality SDK (engine not in the tree, not served): there is no verification engine or block list here. It keeps the
// configuration and the ads registered with it; an ad is BLOCKED only when the configuration is a debug one with
// block-all (the SDK's own debug switch), VERIFIED once initialised, else UNKNOWN.
package com.mibefen.sdk.engine

import android.content.Context
import android.view.View
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import java.util.Collections
import java.util.WeakHashMap

object MibeFen {
    @Volatile
    var configuration: AHSdkConfiguration? = null
        private set
    @Volatile
    private var context: Context? = null
    private val bannerViews: MutableMap<View, AHListener> = Collections.synchronizedMap(WeakHashMap())
    private val interstitials: MutableMap<Any, AHListener> = Collections.synchronizedMap(WeakHashMap())

    @JvmStatic
    fun initialize(context: Context, config: AHSdkConfiguration, listener: OnMibeFenInitializationCompleteListener) {
        if (config.apiKey.isBlank()) {
            listener.onFailure(InitializationFailureReason("Missing API key"))
            return
        }
        this.context = context.applicationContext
        configuration = config
        listener.onSuccess()
    }

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun addBannerView(adSdk: AdSdk, view: View, listener: AHListener) {
        bannerViews[view] = listener
    }

    @JvmStatic
    fun removeBannerView(view: View) {
        bannerViews.remove(view)
    }

    fun isBannerRegistered(view: View): Boolean = bannerViews.containsKey(view)

    /** Returns null when not initialised: the caller then loads with its own callback. */
    @JvmStatic
    fun <T> addInterstitial(adSdk: AdSdk, ahAd: Any, loadCallback: T, listener: AHListener): T? {
        if (configuration == null) return null
        interstitials[ahAd] = listener
        return loadCallback
    }

    @JvmStatic
    fun removeInterstitial(ahAd: Any) {
        interstitials.remove(ahAd)
    }

    @JvmStatic
    fun getInterstitialResult(ahAd: Any): AdResult = verdict()

    @JvmStatic
    @JvmOverloads
    fun shouldBlockNativeAd(adSdk: AdSdk, nativeAd: Any, adUnitId: String? = null): AdResult = verdict()

    private fun verdict(): AdResult {
        val config = configuration ?: return AdResult(AdStateResult.UNKNOWN, null)
        return if (config.debugConfig.isDebug && config.debugConfig.isBlockAll) {
            AdResult(AdStateResult.BLOCKED, arrayOf(AdBlockReason.BLOCK_ALL_DEBUG))
        } else {
            AdResult(AdStateResult.VERIFIED, null)
        }
    }

    /** Forgets the configuration (tests). */
    fun reset() {
        configuration = null
        context = null
        bannerViews.clear()
        interstitials.clear()
    }
}
