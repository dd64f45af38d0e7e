/*
 * Loads one AdMob native ad and turns it into a ready-to-show NativeAdView inside a Maybe. load
 * builds the AdLoader and the request when the Maybe is subscribed. On success, the loaded
 * listener registers paid-event reporting and, if enabled, lets MibeFen block the ad. It then
 * inflates the caller's layout on the main thread, registers those views with the NativeAdView and
 * fills them from the ad. Load failures reported by AdMob and blocked ads complete the Maybe
 * empty.
 */
package com.garlano.coreprovider.ads.natives.admob

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.data.NativeAdViewBindings
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.networks.applovin.AppLovinInitializer
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.toDomain
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.squareup.picasso.Picasso
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import timber.log.Timber

class AdMobNativeAdRequest(
    private val configuration: SimpleAdsConfiguration,
    private val enableMibeFen: Boolean
) : NativeAdRequest() {

    override fun load(
        context: Context,
        legacyDisablePersonalizedAds: Boolean?,
        viewInflater: NativeAdViewInflater,
        paidEventListener: AdsPaidEventListener
    ): Maybe<NativeAdRequest.LoadSuccess> {
        // Maybe.create defers the whole request until subscription, so each subscriber triggers
        // its own load.
        return Maybe.create { emitter ->
            val options = NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build()

            // The loaded listener and the failure listener both report through the same emitter.
            val adLoader = AdLoader.Builder(context, configuration.adUnitId)
                .forNativeAd(createAdLoadedListener(context, emitter, viewInflater, paidEventListener))
                .withNativeAdOptions(options)
                .withAdListener(createAdListener(emitter))
                .build()

            val adRequest = AdRequest.Builder().apply {
                // The npa extra is added only when the flag is exactly true; null and false leave
                // the request without it.
                if (legacyDisablePersonalizedAds == true) {
                    val extras = Bundle()
                    extras.putString("npa", "1")
                    addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                }

                // muteAudio gets the builder before build, so whatever it adds becomes part of
                // this request.
                AppLovinInitializer.muteAudio(this)
            }.build()

            adLoader.loadAd(adRequest)
        }
    }

    private fun createAdLoadedListener(
        context: Context,
        emitter: MaybeEmitter<NativeAdRequest.LoadSuccess>,
        viewInflater: NativeAdViewInflater,
        paidEventListener: AdsPaidEventListener
    ): NativeAd.OnNativeAdLoadedListener {
        // The paid listener is attached before the block check, so it stays registered even on ads
        // that are then dropped.
        return NativeAd.OnNativeAdLoadedListener { ad: NativeAd ->
            ad.setOnPaidEventListener { adValue ->
                paidEventListener.onPaidEvent(PaidAdType.NATIVE, adValue.toDomain())
            }
            if (enableMibeFen) {
                val result = MibeFen.shouldBlockNativeAd(AdSdk.ADMOB, ad).adStateResult
                // A BLOCKED result completes empty without building any views; any other result
                // goes on to display.
                if (result == AdStateResult.BLOCKED) {
                    Timber.d("Native ad blocked by MibeFen")
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                    return@OnNativeAdLoadedListener
                }
            }

            // Views are created on the main looper because inflation and binding touch the UI
            // toolkit. The disposal check inside the posted block catches subscribers that left
            // while the post was queued.
            Handler(Looper.getMainLooper()).post {
                if (emitter.isDisposed) {
                    return@post
                }

                val nativeAdView = NativeAdView(context)
                val inflater = LayoutInflater.from(context)

                // The returned bindings are what both bindViewsToAdMob and bindData work on. The
                // asset views are registered before setNativeAd, as AdMob expects.
                val bindings = viewInflater.inflate(inflater, nativeAdView, true)
                bindViewsToAdMob(context, nativeAdView, bindings)

                // Set the native ad needed here.
                nativeAdView.setNativeAd(ad)

                // Bind the data from the ad to our inflated views
                bindData(bindings, ad)

                emitter.onSuccess(NativeAdRequest.LoadSuccess(nativeAdView))
            }
        }
    }

    /**
     * Every binding is optional; a null view is simply skipped.
     */
    private fun bindData(bindings: NativeAdViewBindings, ad: NativeAd) {
        bindings.let {
            val icon = it.iconFrame
            val iconView = it.iconView
            val mediaViewContainer = it.mediaViewContainer
            val headlineView = it.headlineView
            val callToActionView = it.callToActionView
            val priceView = it.priceView

            val hasIcon = ad.hasIcon()
            icon?.isVisible = hasIcon

            iconView?.let {
                // Clears any image left in the view before the new icon is applied.
                it.setImageResource(0)
                val iconInternal = ad.icon
                // A drawable takes precedence over a URI. An icon with neither leaves the view
                // cleared and its visibility unchanged.
                when {
                    iconInternal == null -> it.isGone = true
                    iconInternal.drawable != null -> {
                        it.setImageDrawable(iconInternal.drawable)
                        it.isVisible = true
                    }
                    iconInternal.uri != null -> {
                        // Picasso fetches the image asynchronously and sets it on the view when it
                        // arrives.
                        Picasso.get().load(iconInternal.uri).into(it)
                        it.isVisible = true
                    }
                }
            }

            mediaViewContainer?.isVisible = ad.hasMediaContent()
            headlineView?.text = ad.headline
            // Only a Button gets the call-to-action text. Other view types are still registered as
            // the call-to-action view in bindViewsToAdMob but keep their inflated content.
            if (callToActionView is Button) {
                callToActionView.text = ad.callToAction
            }

            priceView?.run {
                text = ad.price
                // A null or empty price hides the view; a non-empty price leaves its inflated
                // visibility.
                if (ad.price.isNullOrEmpty()) {
                    visibility = View.GONE
                }
            }
        }
    }

    private fun createAdListener(emitter: MaybeEmitter<NativeAdRequest.LoadSuccess>): AdListener {
        return AdMobNativeAdListener(emitter)
    }

    @SuppressLint("InflateParams")
    private fun bindViewsToAdMob(context: Context, nativeAdView: NativeAdView, bindings: NativeAdViewBindings) {
        // A MediaView is created only when the layout provides a container, and it fills that
        // container. Without a container, setMediaView receives null.
        val mediaView = bindings.mediaViewContainer?.let {
            MediaView(context).also { mediaView ->
                it.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }

        nativeAdView.apply {
            iconView = bindings.iconView
            setMediaView(mediaView)
            headlineView = bindings.headlineView
            callToActionView = bindings.callToActionView
            priceView = bindings.priceView
        }
    }
}
