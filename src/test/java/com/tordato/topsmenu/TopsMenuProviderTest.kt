package com.tordato.topsmenu

import org.robolectric.RuntimeEnvironment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.topsmenu.data.TopsMenuData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopsMenuProviderTest {
    @Test
    fun refreshReadsTheRemoteSettingAndAnnouncesTheChange() = runBlocking {
        FirebaseRemoteConfig.getInstance().activateFetched(mapOf("POPUP_CONSENT_WARNING" to "2"))
        val source = TopsMenuProvider.createDataSource(RuntimeEnvironment.getApplication())
        source.refresh(refreshRemoteConfig = true, canNotifyChange = true)
        assertEquals(2L, TopsMenuData.dialogVersion)
        assertEquals(2L, TopsMenuData.changedVersion.value)
        FirebaseRemoteConfig.getInstance().activateFetched(emptyMap())
    }
}
