package com.tordato.countryradios.screens.main

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.notifications.recentcontent.RecentContentAlarmReceiver
import com.tordato.countryradios.screens.buypremium.BuyPremiumFragment
import com.tordato.countryradios.screens.datacollection.DataCollectionWarningDialog
import com.tordato.countryradios.screens.rater.RaterActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** What the main screen starts: consent dialog, pro unlock, rater, station suggestions. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {

    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), "fi")
    private val app = RuntimeEnvironment.getApplication()

    init {
        // as fetched at the splash (the rater reads its config once per process)
        FirebaseRemoteConfig.getInstance().activateFetched(mapOf(
            "POPUP_CONSENT_WARNING" to "1",
            "APP_RATER" to """{"enabled":true,"min_sessions":0,"prompt_interval":2}""",
            "NOTIF_WIDGET_ITEMS" to """{"schedule_delay":60,"pos_1":"top","pos_2":"top","pos_3":"top","pos_4":"top"}""",
        ))
        ApiClient2.init(app, server.baseUrl())
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
    }

    @After
    fun stop() = server.close()

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun await(done: () -> Boolean): Boolean {
        repeat(300) {
            idle()
            if (done()) return true
            TimeUnit.MILLISECONDS.sleep(20)
        }
        return false
    }

    @Test
    fun consentWarningShowsOnceAtTheFirstStart() {
        val first = start()
        assertTrue(first.supportFragmentManager.findFragmentByTag("TOPS_MENU_DIALOG") is DataCollectionWarningDialog)
        // the next start does not ask again
        assertNull(start().supportFragmentManager.findFragmentByTag("TOPS_MENU_DIALOG"))
    }

    @Test
    fun proOfferFromAPushStaysLockedWhileBillingIsNotThere() {
        val main = start(Intent(app, MainActivity::class.java).putExtra("present", "pro_version"))
        val offer = main.supportFragmentManager.fragments.filterIsInstance<BuyPremiumFragment>().single()
        val card = offer.requireView().findViewById<View>(R.id.container)
        card.performClick()
        card.performClick() // a second tap while it closes
        idle()
        assertEquals("Billing not initialized", ShadowToast.getTextOfLatestToast())
        assertTrue(AppConfig.isLocked)
    }

    @Test
    fun raterAsksOnlyAfterEnoughListens() {
        val tracker = CountryRadiosApplication.instance.appUsageTrackerModule
        tracker.setListenCount(2)
        val early = start()
        TimeUnit.MILLISECONDS.sleep(300)
        idle()
        assertNull(shadowOf(early).nextStartedActivity)

        tracker.setListenCount(3)
        val later = start()
        assertTrue(await { shadowOf(later).peekNextStartedActivity() != null })
        assertEquals(RaterActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }

    @Test
    fun stationSuggestionsArriveAfterTheConfiguredDelayAndEachStationOpensIt() {
        start()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.scheduledAlarms.single { it.operation?.let { pi -> shadowOf(pi).savedIntent.component?.className } == RecentContentAlarmReceiver::class.java.name }
        assertEquals(60_000.0, (alarm.triggerAtMs - SystemClock.elapsedRealtime()).toDouble(), 1000.0)

        alarms.fireAlarm(alarm)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(await { notifications.getNotification(1110) != null })

        // the expanded layout's stations open the app on their radio, as the small one's do
        val expanded = notifications.getNotification(1110).bigContentView.apply(app, FrameLayout(app))
        expanded.findViewById<View>(R.id.station_container_2).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        assertEquals("countryradios", opened.data!!.scheme)
    }
}
