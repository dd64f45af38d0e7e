/*
 * A FrameLayout that shows a native ad. loadAd first renders a randomly picked built-in house ad.
 * It then either subscribes to the native ads wrapper or, if no wrapper exists yet, waits for a
 * consent result before subscribing. Results arrive on the main thread, where companion handlers
 * either swap in the network ad or reset the loading flags, which callers read through isIdle.
 * dispose cancels the pending load and the consent wait, while detaching from the window only
 * drops the consent listener.
 */
package com.garlano.ituner.ad.natives

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.garlano.coreprovider.ads.natives.NativeAdLoader
import com.garlano.coreprovider.ads.natives.NativeAdsWrapper
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentSettings
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.ad.AppOpenAdManager
import com.garlano.itunerlib.DrawableResources
import com.garlano.itunerlib.IdResources
import com.garlano.itunerlib.LayoutResources
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.UUID

class NativeAdView2(context: Context) : FrameLayout(context) {

    /**
     * Holds the current ad subscription; clearing it in loadAd and dispose stops an older request
     * from replacing a newer ad.
     */
    private val disposables = CompositeDisposable()
    /**
     * Masking with Long.MAX_VALUE clears the sign bit, so the id is non-negative; it gives each
     * view instance its own hashCode.
     */
    private val randomId = UUID.randomUUID().mostSignificantBits and Long.MAX_VALUE
    /**
     * Read when a request is built, so setLayoutResource must be called before loadAd to affect
     * both the house ad and the network ad.
     */
    private var layoutResource: Int = LayoutResources.nativeAdLayout
    /**
     * Non-null only while loadAd is waiting for the ads wrapper to become available.
     */
    private var consentListener: ConsentListener? = null

    /**
     * Set by loadAd and cleared by success, error or no fill; isLoaded is set only on success.
     */
    private var isLoading: Boolean = false
    private var isLoaded: Boolean = false

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseConsentListener()
    }

    /**
     * After an error or no fill the house ad stays visible, but the view reports idle again, so a
     * caller may retry.
     */
    fun clearAdState() {
        hideProgress()
        isLoading = false
        isLoaded = false
    }

    /**
     * True before the first load and after a failed or empty one; false while loading or once a
     * network ad is shown.
     */
    fun isIdle(): Boolean = !isLoading && !isLoaded

    override fun hashCode(): Int = randomId.hashCode()

    /**
     * The body text id is passed as the price view slot; the same ids serve both the house ad and
     * the network ad.
     */
    private fun createAdRequest(): NativeAdViewInflater {
        return NativeAdViewInflater(
                layoutRes = layoutResource,
                iconFrameId = IdResources.nativeAdChoices,
                iconViewId = IdResources.nativeAdIcon,
                mediaViewId = IdResources.nativeAdMedia,
                headlineViewId = IdResources.nativeAdHeadline,
                callToActionViewId = IdResources.nativeAdCallToAction,
                priceViewId = IdResources.nativeAdBody
        )
    }

    private fun hideProgress() {
        // The progress view may be absent from the layout, hence the null-safe call.
        findViewById<View>(IdResources.nativeAdProgress)?.visibility = View.GONE
    }

    private fun subscribeAd(adsWrapper: NativeAdsWrapper) {
        // Loading runs on the IO scheduler and delivery runs on the main thread, because the
        // handlers change views; the personalized-ads setting is read when the request starts.
        disposables.add(
            adsWrapper.loadFirstAvailable(
                    context,
                    BaseApplication.getInstance().adsConsent.legacyPersonalizedAdsDisabled(),
                    createAdRequest()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successConsumer(), errorConsumer(), noFillAction())
        )
    }

    /**
     * The lambdas capture this view, so it stays referenced until the subscription ends or is
     * cleared.
     */
    private fun successConsumer(): Consumer<NativeAdLoader.NativeAdContainer> = Consumer { handleAdLoaded(this, it) }

    private fun errorConsumer(): Consumer<Throwable> = Consumer { handleAdError(this, it) }

    private fun noFillAction(): Action = Action { handleNoFill(this) }

    /**
     * Cancels any in-flight load and stops waiting for consent; the flags and the displayed ad are
     * left unchanged.
     */
    fun dispose() {
        disposables.clear()
        releaseConsentListener()
    }

    // Shows a house ad until a network ad is loaded.
    private  fun renderStaticAd() {
        // The layout is inflated without attaching, then added after removeAllViews, so exactly
        // one ad root is a child; the layout must contain a headline view or the !! throws.
        val holder = createAdRequest().inflate(LayoutInflater.from(context), this, false)
        val product = AdProduct.pickRandom()

        holder.headlineView!!.text = product.title
        // Any call-to-action view is made non-clickable so taps reach the root's listener; only a
        // Button gets the label.
        holder.callToActionView?.let { cta ->
            if (cta is Button) {
                cta.text = "INSTALL"
            }
            cta.isClickable = false
        }
        // The old image is cleared first, so a stale drawable isn't shown while Picasso loads the
        // resource.
        holder.iconView?.let { icon ->
            icon.setImageResource(0)
            Picasso.get().load(product.iconRes).into(icon)
        }

        removeAllViews()
        addView(holder.root)
        holder.root.setOnClickListener { openAdLink(product, this) }
    }

    fun setLayoutResource(layoutRes: Int) {
        layoutResource = layoutRes
    }

    /**
     * One built-in house-ad entry; iconRes is a drawable resource id loaded with Picasso.
     */
    class AdProduct(
        val title: String,
        private val description: String,
        val url: String,
        val iconRes: Int,
    ) {
        companion object {
            private val PRODUCTS = arrayOf(
                AdProduct(
                    title = "Solitaire",
                    description = "Challenging and addictive card game.",
                    url = "https://play.google.com/store/apps/details?id=solitaire.card.game.free",
                    iconRes = DrawableResources.iconSolitaire,
                ),
                AdProduct(
                    title = "Word Search",
                    description = "Can you find the missing words?",
                    url = "https://play.google.com/store/apps/details?id=word.find",
                    iconRes = DrawableResources.iconWordSearch,
                ),
                AdProduct(
                    title = "Station Player Lite",
                    description = "More than 180 countries and 30 000 radio stations available in this app",
                    url = "https://play.google.com/store/apps/details?id=com.example.stationplayer",
                    iconRes = DrawableResources.iconRadioApp,
                ),
            )

            /**
             * Picks uniformly on each call, so consecutive loads may show the same entry.
             */
            fun pickRandom(): AdProduct = PRODUCTS.random()
        }
    }

    private fun releaseConsentListener() {
        // The field is nulled before unregistering, so a second call, such as dispose followed by
        // detaching, returns early.
        val listener = consentListener ?: return
        consentListener = null
        BaseApplication.getInstance().adsConsent.removeListener(listener)
    }

    companion object {

        private fun handleAdLoaded(adView: NativeAdView2, container: NativeAdLoader.NativeAdContainer) {
            Timber.d("Native ad SUCCESS")
            adView.isLoading = false
            adView.isLoaded = true
            adView.removeAllViews()
            // -1 is MATCH_PARENT for both dimensions, so the network ad fills the view in place of
            // the house ad.
            adView.addView(container.rootView, ViewGroup.LayoutParams(-1, -1))
            adView.hideProgress()
        }

        private fun handleAdError(adView: NativeAdView2, error: Throwable) {
            Timber.e(error, "Native ad waterfall exception: $error")
            adView.clearAdState()
        }

        private fun handleNoFill(adView: NativeAdView2) {
            Timber.d("Native ad NO FILL")
            adView.clearAdState()
        }

        /**
         * runCatching swallows failures such as no activity handling the link, so a tap on the
         * house ad cannot crash the app.
         */
        private fun openAdLink(product: AdProduct, adView: NativeAdView2) = runCatching {
            val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(product.url) }
            adView.context.startActivity(intent)
        }
    }

    fun loadAd() {
        if (context == null) {
            Timber.e("context and parent view must not be null!")
            return
        }
        // The old subscription is dropped first, so a late result from an earlier call cannot
        // replace the new house ad.
        disposables.clear()
        removeAllViews()
        renderStaticAd()
        isLoading = true
        val adsWrapper = AppOpenAdManager.getNativeAdsWrapper()
        // A null wrapper means native ads are not ready yet; loading resumes through the consent
        // listener.
        if (adsWrapper == null) registerConsentListener() else subscribeAd(adsWrapper)
    }

    private fun registerConsentListener() {
        // Any earlier listener is released first, so repeated loadAd calls keep at most one
        // registered. The listener unregisters itself on the first result; if the wrapper is still
        // null then, isLoading stays true until the next loadAd.
        releaseConsentListener()
        val listener = object : ConsentListener {
            override fun onConsentGranted(consentGranted: Boolean) {}
            override fun onConsentResult(consent: Boolean, result: ConsentSettings) {
                releaseConsentListener()
                val adsWrapper = AppOpenAdManager.getNativeAdsWrapper()
                if (adsWrapper != null) subscribeAd(adsWrapper)
            }
        }
        consentListener = listener
        BaseApplication.getInstance().adsConsent.addListener(listener)
    }
}
