package com.tordato.countryradios

import android.net.Uri
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.parsers.messaging.BundleNavigationParser
import com.tordato.countryradios.parsers.model.NavigationTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J23: app links and push extras to navigation targets (what MainActivity acts on). */
@RunWith(RobolectricTestRunner::class)
class DeepLinksTest {

    @Test
    fun appLinksAndPushExtrasGiveTheirTargets() {
        assertEquals(NavigationTarget.PlayRadio(12L, true), AppLinkParser.parseUri(Uri.parse("countryradios://radio/12?add_favorite=1")))
        assertEquals(NavigationTarget.PlayRadio(7L, false), AppLinkParser.parseUri(AppLinkParser.buildRadioUri(7)))
        assertEquals(NavigationTarget.OpenHomeTab("NEAR_ME"), AppLinkParser.parseUri(Uri.parse("countryradios://tab/home/NEAR_ME")))
        assertEquals(NavigationTarget.MenuPodcasts, AppLinkParser.parseUri(Uri.parse("countryradios://tab/podcasts")))
        // a non-numeric id is no target
        assertNull(AppLinkParser.parseUri(Uri.parse("countryradios://radio/abc")))

        val extras = mapOf("tab" to "home", "home_tab_key" to "COUNTRY_TOP")
        assertEquals(NavigationTarget.OpenHomeTab("COUNTRY_TOP"), BundleNavigationParser.parseTarget { extras[it] })
        assertEquals(NavigationTarget.PresentBuyPro, BundleNavigationParser.parseTarget { mapOf("present" to "pro_version")[it] })
    }
}
