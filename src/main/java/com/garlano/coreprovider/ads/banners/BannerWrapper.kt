/*
 * Runs a banner waterfall. attach stores the activity and container and calls loadNext, which
 * copies the factory's network order and has loadCurrent load the banner at index, with this
 * object as its listener. A failure advances to the next network; a failed full pass counts an
 * attempt, hides the container and retries after 20 seconds. A success shows the view and returns
 * to the first network. A repeating timer also reloads, and detach, disable and release stop the
 * cycle by clearing active.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.garlano.coreprovider.ads.banners.factory.AbstractBannerFactory
import com.garlano.coreprovider.ads.listeners.AdLoadListener
import com.garlano.coreprovider.consent.AdsConsent
import java.util.concurrent.TimeUnit
import timber.log.Timber

class BannerWrapper(
    private val waterfallName: String,
    private val factory: AbstractBannerFactory,
    private val dynamicParameters: BannerRefreshTimer,
    private val adsConsent: AdsConsent,
    private val paidEventListener: AdLoadListener
) : BannerListener {

    /**
     * Position in networkNames of the network being tried. It carries across loadNext calls, which
     * is how failures walk down the list.
     */
    private var index = 0
    private var activity: Activity? = null
    private var container: ViewGroup? = null
    private var banner: BannerAd2? = null

    /**
     * Counts full passes through the list that ended in failure, capped at MAX_ATTEMPTS.
     */
    private var attempts = 0
    private var lastRequestTime = 0L
    private var active = false
    private val networkNames: MutableList<String> = mutableListOf()

    /**
     * Bound to the constructing thread's looper, so the wrapper must be created on a thread that
     * has one. It drives the periodic refresh, while mainHandler drives retries.
     */
    private val looperHandler: Handler = Handler(Looper.myLooper()!!)
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun onBannerLoaded() {
        attempts = 0
        showBanner()
        // The index goes back to the first network only when a view existed; with no view,
        // showBanner has already called onLoadError, which moved the index on.
        if (banner?.banner != null) index = 0
    }

    private fun clearHandlers() {
        mainHandler.removeCallbacksAndMessages(null)
        looperHandler.removeCallbacksAndMessages(null)
    }

    private fun destroyBanner() {
        banner?.destroy()
        banner = null
    }

    fun loadNext() {
        clearHandlers()
        if (activity == null || container == null || !active) return

        // After three failed passes, requests are dropped until five whole minutes have passed
        // since the last load request; then the counter starts over.
        if (attempts >= MAX_ATTEMPTS) {
            if (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastRequestTime) < 5) {
                Timber.d("Ignoring banner request (exceeded max attempts = ${MAX_ATTEMPTS})")
                return
            } else {
                attempts = 0
            }
        }
        destroyBanner()
        networkNames.clear()
        // Takes a fresh copy of the factory's order on each call, and index refers into this copy.
        networkNames.addAll(factory.currentNetworksOrder)
        loadCurrent()
        scheduleResetTimer()
    }

    @Synchronized
    private fun loadCurrent() {
        val activity = activity
        val container = container
        if (activity == null || networkNames.isEmpty() || container == null || !active) {
            clearHandlers()
            index = 0
            return
        } else {
            destroyBanner()
            try {
                // An IllegalArgumentException from createBanner counts as a failure of this
                // network, while any exception thrown by load is logged and also treated as a
                // failure.
                banner = factory.createBanner(networkNames[index])
                try {
                    lastRequestTime = System.currentTimeMillis()
                    banner?.load(activity, adsConsent.legacyPersonalizedAdsDisabled(), this, paidEventListener)
                } catch (e: Exception) {
                    Timber.e(e, "Banner load exception")
                    onLoadError()
                }
            } catch (_: IllegalArgumentException) {
                onLoadError()
            }
        }
    }

    @Synchronized
    fun disable() {
        this.active = false
    }

    @Synchronized
    fun release() {
        this.active = false
        clearHandlers()
        destroyBanner()
        index = 0
        attempts = 0
        container?.removeAllViews()
        container?.visibility = View.GONE
        container = null
    }

    @Synchronized
    fun attach(activity: Activity, container: ViewGroup) {
        this.activity = activity
        this.container = container
        this.active = true
        this.index = 0
        loadNext()
    }

    @Synchronized
    fun detach() {
        this.active = false
        clearHandlers()
        index = 0
        destroyBanner()
    }

    override fun onLoadError() {
        val network = networkNames.getOrElse(index) { "INVALID" }
        Timber.e("Error when showing $network banner.")
        // For example, with three networks a failure at index 2 wraps to 0, which marks the end of
        // a pass.
        index = (index + 1).mod(networkNames.size)

        if (index != 0) {
            loadNext()
        } else {
            attempts += 1
            clearHandlers()
            container?.visibility = View.GONE
            scheduleReset()
        }
    }

    private fun scheduleReset() {
        // Once the cap is reached no retry is scheduled, so only an outside call to loadNext or
        // attach restarts loading, subject to the five-minute rule.
        if (attempts >= MAX_ATTEMPTS) return

        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed(
            {
                index = 0
                loadNext()
            },
            REFRESH_INTERVAL_MILLIS
        )
    }

    private fun scheduleResetTimer() {
        looperHandler.removeCallbacksAndMessages(null)

        // Reloads from the first network every refreshInterval milliseconds, reposting itself
        // until the handlers are cleared.
        looperHandler.postDelayed(object : Runnable {
            override fun run() {
                Timber.w("BannerWrapper reset!")
                index = 0
                loadNext()
                looperHandler.postDelayed(this, dynamicParameters.refreshInterval)
            }
        }, dynamicParameters.refreshInterval)
    }

    private fun showBanner() {
        if (activity == null || networkNames.isEmpty() || container == null || !active) {
            clearHandlers()
            index = 0
            return
        }
        val banner = banner ?: return
        val bannerView = banner.banner
        if (bannerView != null) {
            Timber.d("showing ${banner.adUnitId} banner")
            (bannerView.parent as? ViewGroup)?.removeView(bannerView)
            // Adding the view is posted to the main thread and reads container at that time, so a
            // release in between leaves nothing added.
            Handler(Looper.getMainLooper()).post {
                container?.also { container ->
                    container.removeAllViews()
                    container.addView(
                        bannerView,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                    container.visibility = View.VISIBLE
                }
            }
        } else {
            onLoadError()
        }
    }

    companion object {
        private const val REFRESH_INTERVAL_MILLIS = 20 * 1_000L
        private const val MAX_ATTEMPTS = 3
    }
}
