/*
 * Loads one AdMob native ad per subscription and delivers it inside a Maybe as a filled
 * NativeAdView. The SDK hands every loaded ad to the verifying listener. If mibeFenEnabled is
 * false the ad passes straight on; otherwise MibeFen checks it on an IO coroutine, and a blocked
 * ad completes the Maybe empty. An accepted ad gets a paid-event hook and is then inflated, linked
 * and bound on the main thread before onSuccess. A load failure also completes empty, and
 * disposing the subscription cancels any verification still running.
 */
package com.garlano.coreprovider.ads.natives.admob

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdUnitConfiguration
import com.garlano.coreprovider.ads.listeners.AdLoadListener
import com.garlano.coreprovider.ads.natives.NativeAdLoader
import com.garlano.coreprovider.ads.natives.data.NativeAdViewBindings
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.networks.applovin.AppLovinConsentHelper
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.toDomain
import com.squareup.picasso.Picasso
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Manager responsible for the loading process of Ad Unit from AdMob
 */
internal class AdMobNativeLoader(
    private val configuration: AdUnitConfiguration,
    private val mibeFenEnabled: Boolean
) : NativeAdLoader() {
    override fun loadNativeAd(
        context: Context,
        nonPersonalized: Boolean?,
        viewInflater: NativeAdViewInflater,
        paidEventListener: AdLoadListener,
    ): Maybe<NativeAdContainer> {
        // Maybe.create runs loadAd on every subscription, so each subscriber starts its own SDK
        // request. The emitter is passed to all callbacks so each one can check disposal.
        return Maybe.create { emitter: MaybeEmitter<NativeAdContainer> ->
            loadAd(context, viewInflater, paidEventListener, nonPersonalized, emitter)
        }
    }

    private fun loadAd(
        context: Context,
        viewInflater: NativeAdViewInflater,
        paidEventListener: AdLoadListener,
        nonPersonalized: Boolean?,
        emitter: MaybeEmitter<NativeAdContainer>
    ) {
        val options = NativeAdOptions.Builder()
            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
            .build()

        // This verifying listener, not the emitting one, is the one registered with the SDK, so
        // every loaded ad goes through verifyAndLoad first.
        val listenerToVerifyAd = createVerifyingListener(
            context = context,
            emitter = emitter,
            viewInflater = viewInflater,
            paidEventListener = paidEventListener
        )

        // A success reaches the verifying listener, and a failure reaches NativeAdListener.
        val builder = AdLoader.Builder(context, configuration.adUnitId)
            .forNativeAd(listenerToVerifyAd)
            .withNativeAdOptions(options)
            .withAdListener(createAdListener(emitter))

        val adRequest = AdRequest.Builder().apply {
            // Only an explicit true adds the AdMobAdapter extras bundle with key npa set to "1".
            // Both null and false send a plain request.
            if (nonPersonalized == true) {
                addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle().apply {
                    putString("npa", "1")
                })
            }
            // AppLovinConsentHelper.addMuteAudioExtras gets the builder on every request, whatever
            // nonPersonalized is.
            AppLovinConsentHelper.addMuteAudioExtras(this)
        }.build()
        // Starts the asynchronous load and returns at once. The outcome arrives only through the
        // listeners registered above.
        builder.build()
            .loadAd(adRequest)
    }

    /**
     * Runs once for each accepted ad. The view work is posted to the main looper because this can
     * be called on the MibeFen IO coroutine or on the SDK callback thread.
     */
    private fun handleLoadedAd(
        paidEventListener: AdLoadListener,
        emitter: MaybeEmitter<NativeAdContainer>,
        context: Context,
        viewInflater: NativeAdViewInflater,
        ad: NativeAd
    ) {
        // EXTRA: subscribe on ad paid to send paid events
        ad.setOnPaidEventListener { adValue -> reportPaidEvent(paidEventListener, adValue) }

        // Marshall the actual UI request to the main thread.
        Handler(Looper.getMainLooper()).post {
            emitNativeAd(emitter, context, viewInflater, ad)
        }
    }

    /**
     * The paid listener stays attached to the ad and is not tied to the emitter, so revenue keeps
     * being reported after the Maybe has finished.
     */
    private fun reportPaidEvent(paidEventListener: AdLoadListener, adValue: AdValue) =
        paidEventListener.onResult(AdFormat.NATIVE, adValue.toDomain())

    private fun emitNativeAd(
        emitter: MaybeEmitter<NativeAdContainer>,
        context: Context,
        viewInflater: NativeAdViewInflater,
        ad: NativeAd
    ) {
        // If rx-subscription was disposed - just cancel it
        if (emitter.isDisposed) return

        val adView = NativeAdView(context)
        val inflater = LayoutInflater.from(context)
        val views = viewInflater.inflate(inflater, adView, true)

        linkViews(context, adView, views)
        adView.nativeAd = ad
        bindNativeAd(views, ad)

        // This is the only success path, and it is reached on the main thread after the disposal
        // check.
        emitter.onSuccess(NativeAdContainer(adView))
    }

    /**
     * Verifies the loaded ad with MibeFen when enabled, then passes it on to be emitted
     */
    private fun verifyAndLoad(
        context: Context,
        emitter: MaybeEmitter<NativeAdContainer>,
        viewInflater: NativeAdViewInflater,
        paidEventListener: AdLoadListener,
        ad: NativeAd
    ) {
        // Wraps handleLoadedAd, and both branches below end here unless the ad is blocked or the
        // job is cancelled.
        val listenerToEmit = createAdLoadedListener(
            context = context,
            emitter = emitter,
            viewInflater = viewInflater,
            paidEventListener = paidEventListener
        )
        // Without MibeFen the ad goes straight on, on the SDK callback thread.
        if (!mibeFenEnabled) {
            listenerToEmit.onNativeAdLoaded(ad)
            return
        }
        // GlobalScope ties the job to no lifecycle, so it stops only through the cancellable
        // registered on the emitter below.
        val job = GlobalScope.launch(Dispatchers.IO) {
            Timber.d("Verifying native ad with MibeFen...")

            // Stops before the MibeFen call if disposal cancelled the job after it began running.
            ensureActive()

            val result = MibeFen.shouldBlockNativeAd(
                AdSdk.ADMOB,
                ad,
                configuration.adUnitId
            )

            // Checked again after the blocking call, since disposal may happen while MibeFen
            // runs. ensureActive throws, so a cancelled job never emits.
            ensureActive()

            Timber.d(
                "Verification result for ${configuration.nickname}, " +
                        "MibeFen STATE => ${result.adStateResult}   " +
                        "blockReasons=${result.blockReasons}"
            )

            // Only the BLOCKED state drops the ad, and every other state lets it through.
            // Completing empty makes NativeAdsWrapper treat this network like one with no fill.
            if (result.adStateResult == AdStateResult.BLOCKED) {
                Timber.d("Native ad blocked by MibeFen")
                if (!emitter.isDisposed) emitter.onComplete()
                return@launch
            }
            listenerToEmit.onNativeAdLoaded(ad)
        }

        // Only the MibeFen path registers a cancellable. If the emitter is already disposed,
        // RxJava runs the cancellable at once, so the job is cancelled either way.
        emitter.setCancellable { cancelVerification(job) }
    }

    /**
     * Logs only when the job is still running. Cancelling a finished job has no effect, and
     * runCatching keeps any throw out of the dispose call.
     */
    private fun cancelVerification(job: Job) {
        if (job.isActive) {
            Timber.d("Native ad verification by MibeFen was cancelled")
        }
        runCatching {
            job.cancel("Native ad verification cancelled by parent rxJava Emitter")
        }
    }

    private fun createAdListener(
        emitter: MaybeEmitter<NativeAdContainer>
    ): AdListener = NativeAdListener(emitter)

    private fun createAdLoadedListener(
        context: Context,
        emitter: MaybeEmitter<NativeAdContainer>,
        viewInflater: NativeAdViewInflater,
        paidEventListener: AdLoadListener
    ): NativeAd.OnNativeAdLoadedListener {
        return NativeAd.OnNativeAdLoadedListener { ad ->
            handleLoadedAd(paidEventListener, emitter, context, viewInflater, ad)
        }
    }

    private fun createVerifyingListener(
        context: Context,
        emitter: MaybeEmitter<NativeAdContainer>,
        viewInflater: NativeAdViewInflater,
        paidEventListener: AdLoadListener
    ): NativeAd.OnNativeAdLoadedListener {
        return NativeAd.OnNativeAdLoadedListener { ad ->
            // Verify loaded ad with MibeFen before showing
            verifyAndLoad(
                context = context,
                emitter = emitter,
                viewInflater = viewInflater,
                paidEventListener = paidEventListener,
                ad = ad
            )
        }
    }

    /**
     * Creates a MediaView only when the bindings give a mediaViewContainer, adding it there with
     * MATCH_PARENT in both directions. Otherwise adView.mediaView is set to null.
     */
    private fun linkViews(context: Context, adView: NativeAdView, views: NativeAdViewBindings) {
        val container = views.mediaViewContainer
        val mediaView: MediaView? = container
            ?.let {
                val mediaView = MediaView(context)
                container.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return@let mediaView
            }

        adView.iconView = views.iconView
        adView.mediaView = mediaView
        adView.headlineView = views.headlineView
        adView.callToActionView = views.callToActionView
        adView.priceView = views.priceView
    }

    /**
     * Fills each bound view that is present and skips any that is null. For example, a blank
     * headline with body "Great app" shows "Great app", and if headline, body and advertiser are
     * all blank the text becomes null.
     */
    private fun bindNativeAd(views: NativeAdViewBindings, ad: NativeAd) {
        val iconFrame = views.iconFrame
        val iconView = views.iconView
        val mediaViewContainer = views.mediaViewContainer
        val headlineView = views.headlineView
        val ctaView = views.callToActionView
        val priceView = views.priceView

        val showIcon = ad.showIcon()
        // The frame follows whether ad.icon exists, even when iconView itself is null.
        iconFrame?.visibility = if (showIcon) View.VISIBLE else View.GONE

        if (iconView != null) {
            iconView.setImageResource(0)

            val icon = ad.icon
            if (icon == null) {
                iconView.visibility = View.GONE
            } else {
                val drawable = icon.drawable
                if (drawable != null) {
                    iconView.setImageDrawable(drawable)
                    iconView.visibility = View.VISIBLE
                } else {
                    // With neither a drawable nor a uri, the view stays cleared and its visibility
                    // is not changed. Picasso fills the image asynchronously.
                    val uri = icon.uri
                    if (uri != null) {
                        Picasso.get()
                            .load(uri)
                            .into(iconView)
                        iconView.visibility = View.VISIBLE
                    }
                }
            }
        }

        if (mediaViewContainer != null) {
            val showMedia = ad.showMedia()
            mediaViewContainer.visibility = if (showMedia) View.VISIBLE else View.GONE
        }

        if (headlineView != null) {
            headlineView.text = when {
                !ad.headline.isNullOrBlank() -> ad.headline
                !ad.body.isNullOrBlank() -> ad.body
                !ad.advertiser.isNullOrBlank() -> ad.advertiser
                else -> null
            }
        }

        // Only a Button gets the call-to-action text, and any other view keeps its layout text.
        if (ctaView is Button) {
            ctaView.text = ad.callToAction
        }

        if (priceView != null) {
            priceView.text = ad.price
            // A null or empty price hides the view. A non-empty price leaves the layout's
            // visibility as it was.
            if (ad.price.isNullOrEmpty()) {
                priceView.visibility = View.GONE
            }
        }
    }


    /**
     * Handles load failures only. It logs the error code and completes the Maybe empty instead of
     * signalling an error, so a failing network is simply skipped.
     */
    class NativeAdListener(
        private val emitter: MaybeEmitter<NativeAdContainer>
    ) : AdListener() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Timber.d("onAdFailedToLoad native: ${adError.code}")
            if (!emitter.isDisposed)
                emitter.onComplete()
        }
    }

}
