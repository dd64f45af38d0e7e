package com.garlano.coreprovider.ads

import android.app.Activity
import android.os.Looper
import com.garlano.coreprovider.ads.appopen.AppOpenAd
import com.garlano.coreprovider.ads.appopen.AppOpenAdManager
import com.garlano.coreprovider.ads.appopen.AppOpenLoadCallback
import com.garlano.coreprovider.ads.appopen.AppOpenShowCallback
import com.garlano.coreprovider.ads.banners.BannerListener
import com.garlano.coreprovider.ads.banners.factory.DefaultBannerFactory
import com.garlano.coreprovider.ads.domain.AdUnitConfiguration
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.NetworkType2
import com.garlano.coreprovider.ads.error.AdError2
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialCallback
import com.garlano.coreprovider.ads.listeners.AdLoadListener
import com.garlano.coreprovider.ads.natives.NativeAdLoader
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.natives.factory.NetworkNativeAdFactory
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdView
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.AHSdkDebug
import com.mibefen.sdk.engine.InitializationFailureReason
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
class AdFormatsTest {
    private lateinit var activity: Activity
    private val events = mutableListOf<String>()
    private val paid = AdLoadListener { format, _ -> events += "paid $format" }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        MobileAds.failLoads = false
        MibeFen.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val bannerListener = object : BannerListener {
        override fun onBannerLoaded() { events += "banner loaded" }
        override fun onLoadError() { events += "banner failed" }
    }

    private val interstitialCallback = object : InterstitialCallback {
        override fun onAdShown() { events += "shown" }
        override fun onAdLoaded() { events += "loaded" }
        override fun onDismiss() { events += "dismissed" }
        override fun onLoadError() { events += "failed" }
    }

    @Test
    fun bannerAndMrecLoadOrFail() {
        val factory = DefaultBannerFactory(
            listOf(
                BannerAdsConfiguration("banner", NetworkType2.ADMOB, "unit-banner", null, null),
                BannerAdsConfiguration("mrec", NetworkType2.ADMOB, "unit-mrec", BannerAdsConfiguration.CustomSize(300, 250), null),
            ),
            listOf("banner", "mrec"),
            { false },
            true,
        )
        val banner = factory.createBanner("banner")
        banner.load(activity, true, bannerListener, paid)
        idle()
        val adView = banner.banner as AdView
        assertEquals("unit-banner", adView.adUnitId)
        val extras = adView.lastRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)
        assertEquals("top", extras.getString("collapsible"))
        assertEquals("1", extras.getString("npa"))

        val mrec = factory.createBanner("mrec")
        MobileAds.failLoads = true
        mrec.load(activity, false, bannerListener, paid)
        idle()
        assertEquals(AdSize(300, 250), (mrec.banner as AdView).adSize)
        assertEquals(listOf("banner loaded", "banner failed"), events)
    }

    @Test
    fun interstitialLoadsShowsOrIsBlockedByAdQuality() {
        val config = InterstitialAdsConfiguration("inter", NetworkType2.ADMOB, "unit-inter", null)
        val interstitial = AdMobInterstitial(config, mibeFenEnabled = true)
        assertFalse(interstitial.canShow(activity))
        interstitial.load(activity, null, interstitialCallback, paid, "")
        idle()
        assertTrue(interstitial.canShow(activity))
        assertEquals(listOf("loaded", "shown"), events)

        // the ad-quality SDK in block-all mode rejects the next ad
        MibeFen.initialize(activity, AHSdkConfiguration.Builder("key").withDebugConfig(AHSdkDebug(true).withBlockAll(true)).build(),
            object : OnMibeFenInitializationCompleteListener {
                override fun onSuccess() {}
                override fun onFailure(reason: InitializationFailureReason) {}
            })
        events.clear()
        val blocked = AdMobInterstitial(config, mibeFenEnabled = true)
        blocked.load(activity, null, interstitialCallback, paid, "")
        idle()
        assertFalse(blocked.canShow(activity))
        assertEquals(listOf("failed"), events)
    }

    @Test
    fun appOpenLoadsShowsOrReportsNoFill() {
        var failure: AdError2? = null
        val callback = object : AppOpenLoadCallback {
            override fun onAdLoaded(ad: AppOpenAd) { events += "loaded" }
            override fun onAdLoadFailed(error: AdError2) { failure = error }
        }
        val showCallback = object : AppOpenShowCallback {
            override fun onShow() { events += "show" }
            override fun onShowFailed(reason: String) { events += "show failed" }
            override fun onDismiss() { events += "dismiss" }
        }
        val appOpen = AppOpenAdManager(AdUnitConfiguration("open", NetworkType2.ADMOB, "unit-open"))
        appOpen.load(activity.application, null, callback, paid)
        idle()
        assertTrue(appOpen.show(activity, showCallback))
        assertFalse(appOpen.show(activity, showCallback))
        assertEquals(listOf("loaded", "show"), events)

        MobileAds.failLoads = true
        val other = AppOpenAdManager(AdUnitConfiguration("open2", NetworkType2.ADMOB, "unit-open2"))
        other.load(activity.application, null, callback, paid)
        idle()
        assertEquals(AdError2.NO_FILL, failure)
        assertFalse(other.isAdLoaded())
    }

    @Test
    fun nativeAdIsBoundIntoItsLayoutOrCompletesEmpty() {
        val inflater = NativeAdViewInflater(
            AdsLayoutRes.nativeAdLayoutId, AdsViewIds.contentLayoutId, AdsViewIds.iconImageId, AdsViewIds.buttonsLayoutId,
            AdsViewIds.headlineTextId, AdsViewIds.callToActionTextId, AdsViewIds.advertiserTextId,
        )
        val factory = NetworkNativeAdFactory(listOf(AdUnitConfiguration("native", NetworkType2.ADMOB, "unit-native")), listOf("native")) { false }
        val loaded = factory.createAd("native").loadNativeAd(activity, null, inflater, paid).test()
        idle()
        val container: NativeAdLoader.NativeAdContainer = loaded.values().single()
        val adView = container.rootView as NativeAdView
        assertEquals("Test Ad", (adView.headlineView as TextView).text)

        MobileAds.failLoads = true
        val empty = factory.createAd("native").loadNativeAd(activity, null, inflater, paid).test()
        idle()
        empty.assertComplete().assertNoValues()
    }
}
