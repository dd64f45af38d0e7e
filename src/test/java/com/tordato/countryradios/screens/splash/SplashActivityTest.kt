package com.tordato.countryradios.screens.splash

import android.os.Looper
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.AppRun
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.main.MainActivity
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
import java.nio.file.Path
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), "fi")

    @After
    fun stop() = server.close()

    @Test
    fun launcherStartsMainActivityAfterTheSplash() {
        ApiClient2.init(RuntimeEnvironment.getApplication(), server.baseUrl())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next = shadowOf(splash).nextStartedActivity
        repeat(1000) {
            // the notification permission request (Android 13) comes first
            if (next?.component?.className == MainActivity::class.java.name) return@repeat
            TimeUnit.MILLISECONDS.sleep(20) // real time for the IO jobs (Thread.sleep runs on the test clock)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the 5 s remote-config wait runs on the test clock
            next = shadowOf(splash).nextStartedActivity ?: next
        }
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        assertTrue(splash.isFinishing)
    }

    /**
     * With SPLASH_1_HOUR on, the main screen coming back from the background doesn't show the
     * splash again soon after, but does when the app left an hour ago.
     */
    @Test
    fun splashAgainAfterAnHourInBackground() {
        FirebaseRemoteConfig.getInstance().activateFetched(mapOf("SPLASH_1_HOUR" to "true"))
        val app = RuntimeEnvironment.getApplication() as CountryRadiosApplication
        app.uiRemoteConfig.refresh()
        AppRun.start(server)
        val main = AppRun.main
        main.pause().stop()
        main.start()
        assertNull(shadowOf(main.get()).nextStartedActivity)
        // (the app's clock is the wall clock, which the test can't move: the hour is handed in)
        app.launchSplashIfNeeded(main.get(), appCreatedFromSplash = true, exitTimestamp = System.currentTimeMillis() - 3_600_000)
        assertEquals(SplashActivity::class.java.name, shadowOf(main.get()).nextStartedActivity?.component?.className)
    }
}
