package com.tordato.countryradios.screens.main

import android.support.v4.media.session.PlaybackStateCompat
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import com.garlano.ituner.ad.AppOpenAdManager
import com.garlano.ituner.ad.stats.AdRatioStats
import com.garlano.mytuner.apiserver.CatalogueServer
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.adjust.AdjustAnalytics
import com.tordato.countryradios.AppRun
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.SessionBridge
import com.tordato.countryradios.common.miniplayer.MiniPlayerFragment
import com.tordato.countryradios.screens.player.SlidingPlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.nio.file.Path

/** The ad formats from the main screen as the app starts, against the AdMob stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionBridge.Session::class, SessionBridge.Controller::class, SessionBridge.Controls::class, SessionBridge.PacedAudioTrack::class])
class AdsFromMainScreenTest {
    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), null)

    @After
    fun stop() = server.close()

    /** Taps the station [name] in the first home tab; returns when the session plays. */
    private fun play(main: MainActivity, name: String) {
        assertTrue(AppRun.waitFor { AppRun.shownList(main) != null })
        val rows = AppRun.shownList(main)!!
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { name in AppRun.texts(it) }.performClick()
        assertTrue(AppRun.waitFor { AppRun.session.playbackState?.state == PlaybackStateCompat.STATE_PLAYING })
    }

    /** The main screen goes to the background (the process lifecycle stops) and comes back. */
    private fun backAndForth() {
        AppRun.main.pause().stop()
        assertTrue(AppRun.waitFor { !ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) })
        AppRun.main.restart().resume()
    }

    /** Item 1: the app-open unit from the manifest; an app-open ad shows when the app comes back to the foreground. */
    @Test
    fun anAppOpenAdOnAReturnToTheForeground() {
        // the process lifecycle the manifest's startup provider gives (Robolectric installs no providers)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        AppRun.start(server)
        // a new user's first return loads the ad (none was loaded while consent was unknown); the next one shows it
        backAndForth()
        backAndForth()
        assertTrue(AppRun.waitFor { AppOpenAdManager.AdGate.isShowingAd() })
    }

    /** Item 2: the main screen forwards its lifecycle to the ads, which attach a banner under its content. */
    @Test
    fun aBannerUnderTheMainScreen() {
        val banner = AppRun.start(server).findViewById<ViewGroup>(R.id.banner_container)
        assertTrue(AppRun.waitFor { banner.isShown && banner.getChildAt(0) is AdView })
    }

    /** Item 3: a play offers an interstitial; once it is closed, the remote frequency cap (one an hour) holds the next play's back. */
    @Test
    fun anInterstitialOnAPlayAndTheCapHoldsTheNextOneBack() {
        FirebaseRemoteConfig.getInstance().activateFetched(mapOf("interactions_between_interstitials" to "1",
            "INTERSTITIAL_FREQUENCY_CAPS" to """{"adUnit":"ALL","maxImpressions":1,"capPeriodValue":1,"capPeriod":"HOURS"}"""))
        val main = AppRun.start(server)
        val shown = AdRatioStats.getTotalInterstitials()
        play(main, "Bay Rock")
        assertTrue(AppRun.waitFor { AdRatioStats.getTotalInterstitials() == shown + 1 })
        InterstitialAd.lastShown!!.dismiss()
        play(main, "Sunset Pop 101")
        assertEquals(shown + 1, AdRatioStats.getTotalInterstitials())
    }

    /** Item 4: with the remote flag on, the full player opened from the mini player shows an MREC. */
    @Test
    fun anMrecInTheFullPlayer() {
        FirebaseRemoteConfig.getInstance().activateFetched(mapOf("ENABLE_PLAYER_DETAIL_MREC" to "true"))
        val main = AppRun.start(server)
        play(main, "Bay Rock")
        val miniPlayer = main.supportFragmentManager.fragments.filterIsInstance<MiniPlayerFragment>().first().miniPlayer!!
        assertTrue(AppRun.waitFor { miniPlayer.tvTitle.text == "Bay Rock" })
        miniPlayer.root.performClick()
        val full = Robolectric.buildActivity(SlidingPlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val mrec = full.findViewById<ViewGroup>(R.id.mrec_container)
        assertTrue(AppRun.waitFor { mrec.isShown && (mrec.getChildAt(0) as? AdView)?.adSize == AdSize(300, 250) })
    }

    /** Item 5: the paid event of a shown interstitial reaches the application, which tracks it as Adjust ad revenue. */
    @Test
    @Config(instrumentedPackages = ["com.tordato.adjust"], shadows = [AdjustRevenue::class])
    fun aPaidEventReachesTheApplication() {
        play(AppRun.start(server), "Bay Rock")
        assertTrue(AppRun.waitFor { InterstitialAd.lastShown != null })
        InterstitialAd.lastShown!!.onPaidEventListener.onPaidEvent(AdValue(3, "USD", 1_500_000))
        assertEquals(listOf(1_500_000L to "USD"), AdjustRevenue.tracked)
    }
}

/** The app's Adjust tracker, keeping the ad revenue it is handed (the SDK has no app token here). */
@Implements(AdjustAnalytics::class)
class AdjustRevenue {
    @Implementation fun trackRevenue(revenueMicros: Long, currencyCode: String) { tracked += revenueMicros to currencyCode }
    companion object { val tracked = mutableListOf<Pair<Long, String>>() }
}

/** Item 6, in its own process: the ads read once per process whether consent is needed. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionBridge.Session::class, SessionBridge.Controller::class, SessionBridge.Controls::class, SessionBridge.PacedAudioTrack::class])
class AdsConsentAtStartTest {
    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), null)

    @After
    fun stop() {
        UserMessagingPlatform.resetStandIn()
        server.close()
    }

    /** In the consent region the main screen asks for the consent form at start; once the user answers it, the ads start. */
    @Test
    fun theConsentFormAtStartThenTheAds() {
        UserMessagingPlatform.inEea = true
        // what the user answers in the form: consent to purposes 1-4, 7, 9 and 10
        UserMessagingPlatform.answerWith("CO5rKAAO5rKAAEsABBENBkCgAPLAAAAAAAhoAAAAAAAA", "2~3234~dv.")
        val banner = AppRun.start(server).findViewById<ViewGroup>(R.id.banner_container)
        assertTrue(AppRun.waitFor { CountryRadiosApplication.instance.adsConsent.userConsentedToTcfPersonalizedAds() })
        assertTrue(AppRun.waitFor { banner.getChildAt(0) is AdView })
        // the ads started from the answer, while the main screen ran: closing it still releases them
        AppRun.main.pause().stop().destroy()
        assertEquals(0, banner.childCount)
    }
}
