package com.tordato.bradania

import android.content.ComponentName
import android.content.pm.PackageManager
import org.robolectric.RuntimeEnvironment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.bradania.wrapper.BradaniaWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BradaniaWrapperTest {
    @Test
    fun falseFlagDisablesTheSdkComponentsByName() {
        val app = RuntimeEnvironment.getApplication()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("INIT_BRADANIA_SDK" to false))
        BradaniaWrapper.disableIfRemoteFalse(application = app)
        val receiver = ComponentName(app, "com.bradania.android.sdk.BroadcastReceivers.BootReceiver")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(receiver))
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
    }
}
