package com.pelririx.Adaptor

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediationAdaptersTest {
    private val events = mutableListOf<String>()

    private val initCallback = object : InitializationCompleteCallback {
        override fun onInitializationSucceeded() { events += "init ok" }
        override fun onInitializationFailed(error: String) { events += "init failed" }
    }

    /** AdMob instantiates an adapter from the class name set in its mediation console. */
    private fun adapter(className: String) = Class.forName(className).getDeclaredConstructor().newInstance() as Adapter

    @Test
    fun adaptersLoadedByClassNameInitialiseAndServeABanner() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        adapter("com.pelririx.Adaptor.iionAdapter").apply {
            initialize(activity, initCallback, emptyList())
            loadBannerAd(
                MediationBannerAdConfiguration(activity, Bundle().apply { putString("parameter", "unit-custom") }, AdSize.BANNER),
                object : MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> {
                    override fun onSuccess(ad: MediationBannerAd): MediationBannerAdCallback {
                        events += "banner " + (ad.view as AdView).adUnitId
                        return object : MediationBannerAdCallback {
                            override fun reportAdClicked() {}
                            override fun reportAdImpression() { events += "impression" }
                            override fun onAdOpened() {}
                            override fun onAdClosed() {}
                        }
                    }
                    override fun onFailure(adError: AdError) { events += "failed" }
                    override fun onFailure(error: String) { events += "failed" }
                })
        }
        adapter("com.google.ads.mediation.mobilefuse.MobileFuseAdapter")
            .initialize(activity, initCallback, listOf(MediationConfiguration(Bundle().apply { putString("appKey", "key-1") })))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("init ok", "banner unit-custom", "impression", "init ok"), events)
    }

    @Test
    fun aRewardedAdWatchedToTheEndEarnsTheReward() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var loaded: MediationRewardedAd? = null
        adapter("com.pelririx.Adaptor.iionAdapter").loadRewardedAd(
            MediationRewardedAdConfiguration(activity, Bundle().apply { putString("parameter", "unit-rewarded") }),
            object : MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> {
                override fun onSuccess(ad: MediationRewardedAd): MediationRewardedAdCallback {
                    loaded = ad
                    return object : MediationRewardedAdCallback {
                        override fun reportAdClicked() {}
                        override fun reportAdImpression() {}
                        override fun onAdOpened() {}
                        override fun onAdClosed() {}
                        override fun onAdFailedToShow(adError: AdError) { events += "show failed" }
                        override fun onAdFailedToShow(error: String) { events += "show failed" }
                        override fun onUserEarnedReward(rewardItem: RewardItem) { events += "reward ${rewardItem.amount} ${rewardItem.type}" }
                        override fun onVideoStart() {}
                        override fun onVideoComplete() {}
                    }
                }
                override fun onFailure(adError: AdError) { events += "failed" }
                override fun onFailure(error: String) { events += "failed" }
            })
        shadowOf(Looper.getMainLooper()).idle()
        loaded!!.showAd(activity)
        assertEquals(listOf("reward 1 reward"), events)
    }
}
