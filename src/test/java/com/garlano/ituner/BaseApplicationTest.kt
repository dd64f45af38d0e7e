package com.garlano.ituner

import android.app.Activity
import android.os.Looper
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdResponseInfo
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.coreprovider.consent.GoogleConsentManager
import com.garlano.gamesapi.GamesSdk
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.coreprovider.preferences.AdPreferences
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.ad.AppOpenAdManager
import com.garlano.ituner.application.AppConfig
import com.garlano.itunerlib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplicationTest.TestApp::class)
class BaseApplicationTest {

    class TestApp : BaseApplication() {
        val games: GamesRepository by lazy { GamesSdk(this, getAppId(), versionName, true).repository }
        override fun getAppId() = "ca-app-pub-0000000000000000~0000000000"
        override fun getMainProcessName(): String = packageName
        override fun createGamesRepository() = games
        override fun initDependencies() = Unit
        override fun initModules() = Unit
        override suspend fun loadInitialData() = Unit
        override fun getSkuList() = listOf("pro")
        override fun onPurchaseUpdated(billingPurchase: BillingPurchase?, updated: Boolean) = Unit
        override fun onResult(format: AdFormat, info: AdResponseInfo) = Unit
    }

    @Test
    fun onCreateSetsUpPrefsConfigConsentAdsBillingAndRepositories() {
        val app = RuntimeEnvironment.getApplication() as TestApp
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(app, BaseApplication.instance)
        val prefs = app.sharedPreferences
        assertEquals("08:00", prefs.getString(app.getString(R.string.pref_key_alarm_time), null))
        assertEquals(15, prefs.getInt(app.getString(R.string.pref_key_sleep_timer_duration), 0))
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_key_first_launch), true))
        // initDataSync: the app codename and store page from the manifest meta-data
        assertEquals("countryradios", AppConfig.appCodename)
        assertEquals("market://details?id=com.tordato.radios.fi", AppConfig.appStoreUrl)
        assertEquals("1.0", app.versionName)
        // consent, then the ads, which wait for the consent answer
        assertTrue(app.adsConsent is GoogleConsentManager)
        // billing connected with nothing bought: the app stays locked
        assertTrue(AppConfig.isLocked)
        app.homeTabsRepository
        assertSame(app.games, app.gamesRepository)
    }

    @Test
    fun adsStartOnceConsentIsNotRequiredAndAnAppOpenShowCancelsTheSessionsFirstInterstitial() {
        val app = RuntimeEnvironment.getApplication() as TestApp
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        meta.putString("com.garlano.ads.APP_OPEN_AD_UNIT", "app-open-unit")
        meta.putString("com.garlano.ads.INTERSTITIAL_AD_UNIT", "interstitial-unit")
        AdManager.inject(app, "")
        val controller = Robolectric.buildActivity(Activity::class.java)
        val activity = controller.get()
        // the app's activities pass their lifecycle on to the ads before the consent answer comes
        AppOpenAdManager.handleOnCreate(activity)
        AppOpenAdManager.handleOnStart(activity, null)
        controller.setup()
        // the consent form's update answers NOT_REQUIRED; the consent coroutine then starts the ads
        repeat(100) { if (!AdManager.canLoadInterstitials()) { Thread.sleep(20); idle() } }
        assertTrue(AdManager.canLoadInterstitials())
        assertTrue(AdManager.isAppOpenEnabled())

        AdManager.preloadAppOpen()
        idle()
        assertTrue(AdManager.showAppOpen(activity, true))
        idle()
        assertTrue(AdManager.isShowingAppOpen())
        // the interstitials were told: the session's first interstitial is cancelled (one click counted)
        assertEquals(1, AdPreferences(app).getCapImpressionCount())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
