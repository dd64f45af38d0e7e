package com.tordato.countryradios

import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import com.cyleren.sdk.api.SdkController
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.preference.CountryPreference
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.messaging.MyFirebaseMessagingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Path

/** Push token registration, the app-upgraded receiver. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {

    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), "fi")
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @After
    fun stop() = server.close()

    @Test
    fun newPushTokenIsRegisteredForThisDevice() {
        ApiClient2.init(app, server.baseUrl())
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val versionKey = app.getString(StringResources.pref_key_push_registration_version)

        // before the splash got a device token the server refuses it: nothing is stored
        service.onNewToken("fcm-1")
        assertFalse(prefs.contains(versionKey))

        // as the splash stores it
        val deviceId = "test-device-1"
        CountryPreference.saveCountry(ApiClient2.fetchDeviceToken(AppConfig.appCodename, deviceId).get()!!.deviceToken)
        service.onNewToken("fcm-2")
        val sent = server.receivedPushTokens().single()
        assertEquals("fcm-2", sent["firebase_push_token"])
        assertEquals(CountryPreference.savedCountry, sent["device_token"])
        assertEquals(BaseApplication.getInstance().versionCode, prefs.getInt(versionKey, -1))
    }

    @Test
    fun afterAnUpgradeTheSignalSdkFollowsRemoteConfigAndConsent() {
        val upgraded = Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName)
        FirebaseRemoteConfig.getInstance().activateFetched(mapOf("INIT_LOW_LAG_LABS_SDK" to "true"))
        // consent for the vendor but not for every purpose it needs
        prefs.edit()
            .putString("IABTCF_VendorConsents", "0".repeat(1262) + "1")
            .putString("IABTCF_PurposeConsents", "10000001")
            .commit()
        app.sendBroadcast(upgraded)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SdkController.isEnabled(app))

        prefs.edit().putString("IABTCF_PurposeConsents", "1000000101").commit()
        app.sendBroadcast(upgraded)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SdkController.isEnabled(app))

        // switched off remotely
        FirebaseRemoteConfig.getInstance().activateFetched(mapOf("INIT_LOW_LAG_LABS_SDK" to "false"))
        app.sendBroadcast(upgraded)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SdkController.isEnabled(app))
    }
}
