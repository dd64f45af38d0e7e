/*
 * Loads one Huawei native ad and returns it as a filled NativeView inside LoadSuccess, through an
 * RxJava Maybe. load builds a NativeAdLoader whose two listeners share the Maybe's emitter. The
 * loaded listener inflates the caller's layout into a new NativeView, registers its child views
 * with the NativeView, attaches the ad and then copies the ad's fields into the views. The failure
 * listener completes the Maybe empty. View work is posted to the main looper, and each callback
 * first checks whether the subscriber has disposed.
 */
package com.garlano.coreprovider.ads.natives.huawei

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.data.NativeAdViewBindings
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.nativead.MediaView
import com.huawei.hms.ads.nativead.NativeAd
import com.huawei.hms.ads.nativead.NativeAdConfiguration
import com.huawei.hms.ads.nativead.NativeAdLoader
import com.huawei.hms.ads.nativead.NativeView
import com.squareup.picasso.Picasso

import io.reactivex.Maybe
import io.reactivex.MaybeEmitter

import timber.log.Timber

class HuaweiNativeAdRequest(private val configuration: SimpleAdsConfiguration) : NativeAdRequest() {

    override fun load(
            context: Context,
            nonPersonalizedAd: Boolean,
            viewInflater: NativeAdViewInflater,
            paidEventListener: AdsPaidEventListener
    ): Maybe<LoadSuccess> {
        // Nothing is requested until subscription, and each subscription builds and starts a new
        // loader. Success emits the view, while failure emits nothing, so an empty completion
        // means no ad.
        return Maybe.create { emitter ->
            val adConfiguration = NativeAdConfiguration.Builder()
                    .setChoicesPosition(NativeAdConfiguration.ChoicesPosition.TOP_RIGHT)
                    .build()

            val adLoader = NativeAdLoader.Builder(context, configuration.adUnitId)
                    .setNativeAdLoadedListener(createAdLoadedListener(context, emitter, viewInflater, paidEventListener))
                    .setNativeAdOptions(adConfiguration)
                    .setAdListener(createAdListener(emitter))
                    .build()

            // 1 requests non-personalized ads only, 0 allows personalized ads
            AdParam.Builder().run {
                if (nonPersonalizedAd) {
                    setNonPersonalizedAd(1)
                } else {
                    setNonPersonalizedAd(0)
                }
            }.build()
                    .also { adLoader.loadAd(it) }
        }
    }

    /**
     * The NativeView and its views are built inside the posted block, so that work runs on the
     * main thread whatever thread the SDK calls back on.
     */
    private fun createAdLoadedListener(
            context: Context,
            emitter: MaybeEmitter<LoadSuccess>,
            inflater: NativeAdViewInflater,
            listener: AdsPaidEventListener
    ) = NativeAd.NativeAdLoadedListener { nativeAd ->
        Handler(Looper.getMainLooper()).post {
            // The ad can arrive after the subscriber has gone, and returning here skips building
            // views that nobody would receive.
            if (emitter.isDisposed) return@post

            val nativeAdView = NativeView(context)
            // Passing true attaches the caller's layout inside the NativeView, so the NativeView
            // is the view that gets emitted and the bindings point at its children.
            val viewBindings = inflater.inflate(
                    LayoutInflater.from(context),
                    nativeAdView,
                    true
            )

            // The views are registered and the MediaView is inserted before nativeAd is assigned
            // on the next step, so the NativeView already knows them when the ad is attached.
            bindViewsToHuawei(context, nativeAdView, viewBindings)

            nativeAdView.nativeAd = nativeAd

            bindData(viewBindings, nativeAd)

            emitter.onSuccess(LoadSuccess(nativeAdView))
        }
    }

    private fun createAdListener(emitter: MaybeEmitter<LoadSuccess>) = object : AdListener() {
        override fun onAdClosed() {
            Timber.d("onAdClosed")
        }

        // A failure is logged and then ends the Maybe empty rather than with an error, so the
        // error code reaches only the log.
        override fun onAdFailed(errorCode: Int) {
            Timber.e("onAdFailedToLoad: ${errorCodeToString(errorCode)}")
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }

        override fun onAdLeave() {
            Timber.d("onAdLeave")
        }

        override fun onAdClicked() {
            Timber.d("onAdClicked")
        }

        override fun onAdOpened() {
            Timber.d("onAdOpened")
        }

        override fun onAdLoaded() {
            Timber.d("onAdLoaded")
        }
    }

    /**
     * Every binding is nullable, and any view the layout lacks is skipped.
     */
    private fun bindData(bindings: NativeAdViewBindings, ad: NativeAd) {
        val iconFrame = bindings.iconFrame
        val adIconView = bindings.iconView
        val mediaViewContainer = bindings.mediaViewContainer
        val headlineView = bindings.headlineView
        val callToActionView = bindings.callToActionView
        val priceView = bindings.priceView

        fun NativeAd.hasIcon() = icon != null

        // A media slot is shown when the ad has a video or at least one image.
        fun NativeAd.needsMediaView() = videoOperator.hasVideo() || !images.isNullOrEmpty()

        val hasIcon = ad.hasIcon()

        iconFrame?.visibility = if (hasIcon) View.VISIBLE else View.GONE

        adIconView?.apply {
            // Clears any image before a source is chosen.
            setImageResource(0)
            // A ready drawable is preferred over the uri. If the icon has neither, no branch runs
            // and the icon view keeps its inflated visibility.
            when {
                ad.icon == null -> {
                    visibility = View.GONE
                }
                ad.icon.drawable != null -> {
                    setImageDrawable(ad.icon.drawable)
                    visibility = View.VISIBLE
                }
                ad.icon.uri != null -> {
                    // Picasso fetches the uri asynchronously, so the image can appear after the
                    // view has already been emitted.
                    Picasso.get()
                            .load(ad.icon.uri)
                            .into(adIconView)
                    visibility = View.VISIBLE
                }
            }
        }

        mediaViewContainer?.visibility =
                if (ad.needsMediaView()) View.VISIBLE
                else View.GONE

        headlineView?.text = ad.title

        // The call-to-action text is set only when that view is a Button, and any other view type
        // is left as it is.
        val callToActionButtonView = callToActionView as? Button
        callToActionButtonView?.text = ad.callToAction

        priceView?.apply {
            text = ad.price
            // An empty price hides the view. A non-empty price leaves its inflated visibility
            // unchanged.
            if (ad.price.isNullOrEmpty()) {
                visibility = View.GONE
            }
        }
    }

    private fun bindViewsToHuawei(
            context: Context,
            nativeAdView: NativeView,
            adViews: NativeAdViewBindings
    ) {
        // A MediaView is created only when the layout has a media container, and it fills that
        // container. Otherwise null is passed to setMediaView.
        val mediaView = adViews.mediaViewContainer?.let { mediaViewContainer ->
            MediaView(context).also { mediaView ->
                mediaViewContainer.addView(
                        mediaView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }

        nativeAdView.apply {
            iconView = adViews.iconView
            setMediaView(mediaView)

            titleView = adViews.headlineView
            callToActionView = adViews.callToActionView
            priceView = adViews.priceView
        }
    }

    companion object {
        /**
         * Maps a known AdParam error code to its name, for example NO_AD gives "ErrorCode.NO_AD".
         * Any other code gives "ErrorCode.Could not detect error code".
         */
        fun errorCodeToString(code: Int): String {
            val errorCodeName = when (code) {
                AdParam.ErrorCode.INNER -> "INNER"
                AdParam.ErrorCode.INVALID_REQUEST -> "INVALID_REQUEST"
                AdParam.ErrorCode.NETWORK_ERROR -> "NETWORK_ERROR"
                AdParam.ErrorCode.NO_AD -> "NO_AD"
                AdParam.ErrorCode.AD_LOADING -> "AD_LOADING"
                AdParam.ErrorCode.LOW_API -> "LOW_API"
                AdParam.ErrorCode.BANNER_AD_EXPIRE -> "BANNER_AD_EXPIRE"
                AdParam.ErrorCode.BANNER_AD_CANCEL -> "BANNER_AD_CANCEL"
                else -> "Could not detect error code"
            }
            return "ErrorCode.$errorCodeName"
        }
    }
}
