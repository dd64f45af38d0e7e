package com.tordato.countryradios

import com.tordato.countryradios.remoteconfig.nearme.NearMePopupConfigParser
import com.tordato.countryradios.remoteconfig.nearme.PopupLocation
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipParser
import com.tordato.countryradios.screens.rater.remote.RaterRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Tooltips, rater, near-me popup: the remote config values the app reads. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigParsersTest {

    @Test
    fun tooltipsKeepOnlyValidEntries() {
        val json = """{"enabled":true,"tooltips":[
            {"enabled":true,"message":"Stations near you","sessionNumber":2,"screenType":"home?tab_key=NEAR_ME"},
            {"enabled":true,"message":"","sessionNumber":3,"screenType":"favorites"},
            {"enabled":true,"message":"Settings","sessionNumber":4,"screenType":"preferences"}]}"""
        val tooltips = TooltipParser.parseTooltips(json)
        assertEquals(listOf(2, 4), tooltips.map { it.showOnSessionNumber })
        assertEquals(TooltipData.HighlightHomeTab.forTabKey("NEAR_ME"), tooltips[0].screenType)
        assertEquals(TooltipData.HighlightPreferences, tooltips[1].screenType)
        // switched off as a whole
        assertEquals(emptyList<TooltipData>(), TooltipParser.parseTooltips("""{"enabled":false,"tooltips":[]}"""))
    }

    @Test
    fun raterAndNearMePopupConfigs() {
        val rater = RaterRemoteConfig.parse("""{"enabled":true,"min_sessions":2}""")!!
        assertEquals(2, rater.minSessions())
        assertEquals(RaterRemoteConfig.defaultConfig().promptInterval(), rater.promptInterval())
        assertNull(RaterRemoteConfig.parse("not json"))
        assertFalse(RaterRemoteConfig.defaultConfig().isEnabled())

        val popup = NearMePopupConfigParser.parse("""{"popup_location":2,"show_at_session":3}""")
        assertEquals(PopupLocation.SHOW_AT_TAB_NEAR_ME, popup.popupLocation)
        assertEquals(3, popup.showAtSession)
    }
}
