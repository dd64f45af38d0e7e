/*
 * Turns app-level analytics calls into named events and user properties, and sends each one to
 * every AnalyticsTracker in the services list. Most methods write a Timber debug line and then
 * pass a fixed event name, sometimes with a Bundle of parameters, to AnalyticsSender.logEvent.
 * User-level values go through AnalyticsSender.setUserProperty instead. A few calls skip
 * AnalyticsSender and loop over the trackers directly, passing null parameters or consent flags.
 * Before sending, free-form values are reduced to coarse labels: alarm times to ten-minute ranges,
 * rates to quarter ranges, tab names to 100 characters and notification indexes to 0–4.
 */
package com.garlano.ituner.analytics2

import android.os.Bundle
import androidx.core.os.bundleOf
import com.garlano.coreprovider.analytics.AnalyticsTracker
import timber.log.Timber
import java.util.Locale

/**
 * The services list is the only state and is never changed after construction, so methods keep
 * nothing between calls and can be called in any order.
 */
internal class ServiceAnalyticsTracker(private val services: List<AnalyticsTracker>) : Analytics {

    /**
     * The alarm is reported as a user property, not an event. The property name carries the on/off
     * state and the value carries the time range.
     */
    override fun changedAlarmTime(enabled: Boolean, minutesOfDay: Int) {
        // Valid input is 0..1439 minutes since midnight. Anything outside that range returns
        // silently and sends nothing.
        if (minutesOfDay < 0 || minutesOfDay >= 1440) {
            return
        }

        // Send the alarm time as a string indicating the 10 minute range it belongs to, e.g. 09:30-09:39.
        val alarmState = if (enabled) "ALARM_TIME_ENABLED" else "ALARM_TIME_DISABLED"

        // Despite the name, this is the whole hour: for example, 575 / 60 = 9.
        val hourOfDay10minSlot = minutesOfDay / 60
        // The minutes are floored to a multiple of ten: 575 % 60 = 35, then 35 / 10 = 3, then 3 *
        // 10 = 30.
        val minuteOfDay10minSlot = ((minutesOfDay % 60) / 10) * 10
        // Locale.ROOT keeps the digits in plain ASCII whatever the device locale is, so every user
        // produces the same label text.
        val startTimestamp = String.format(Locale.ROOT, "%02d:%02d", hourOfDay10minSlot, minuteOfDay10minSlot)
        // The end is start + 9, which is at most 50 + 9 = 59, so a range never spills into the
        // next hour. For 575 the result is "09:30-09:39".
        val endTimestamp = String.format(Locale.ROOT, "%02d:%02d", hourOfDay10minSlot, minuteOfDay10minSlot + 9)
        val timestamp = "$startTimestamp-$endTimestamp"
        AnalyticsSender.setUserProperty(services, alarmState, timestamp)
    }

    override fun setGdprAllowPersonalizedAds(userState: Analytics.GdprUserState) {
        Timber.d("setGdprAllowPersonalizedAds => $userState")
        // This when is an expression with no else, so adding a GdprUserState constant fails to
        // compile until it is mapped here.
        val logUserState: String = when (userState) {
            Analytics.GdprUserState.UNKNOWN -> "UNKNOWN"
            Analytics.GdprUserState.OUTSIDE_GDPR -> "OUTSIDE_GDPR"
            Analytics.GdprUserState.CONSENTED -> "CONSENTED"
            Analytics.GdprUserState.REJECTED -> "REJECTED"
        }
        AnalyticsSender.setUserProperty(services, "GDPR_POPUP_RESULT", logUserState)
    }

    /**
     * Clock mode is sent as an event whose name carries the state, rather than as a user property
     * like the alarm.
     */
    override fun changedClockModeSetting(enabled: Boolean) {
        Timber.d("changedClockModeSetting($enabled)")
        val logEnabled = if (enabled) "CLOCK_MODE_ENABLED" else "CLOCK_MODE_DISABLED"
        AnalyticsSender.logEvent(services, logEnabled)
    }

    /**
     * Consent goes straight to each tracker's setConsent with all four flags in order, bypassing
     * AnalyticsSender, and writes no debug log.
     */
    override fun setConsentFlags(firstPartyEnabled: Boolean, firebaseEnabled: Boolean, crashlyticsEnabled: Boolean, adjustEnabled: Boolean) {
        services.forEach {
            it.setConsent(firstPartyEnabled, firebaseEnabled, crashlyticsEnabled, adjustEnabled)
        }
    }

    override fun radioPlayStartSuccess() {
        Timber.d("radioPlayStartSuccess()")
        AnalyticsSender.logEvent(services, "V3_RADIO_PLAY_SUCCESS")
    }

    override fun radioPlayStartFailed(value: Long, hasInternet: Boolean) {
        Timber.d("radioPlayStartFailed()")
        // The failure event carries only HAS_INTERNET, as the string "true" or "false".
        val params = bundleOf("HAS_INTERNET" to hasInternet.toString())
        AnalyticsSender.logEvent(services, "V3_RADIO_PLAY_FAILED", params)
    }

    override fun firstSessionFirstClickSearch() {
        Timber.d("firstSessionFirstClickSearch()")
        AnalyticsSender.logEvent(services, "FIRST_CLICK_SEARCH")
    }

    override fun fetchedRemoteConfigParams() {
        Timber.d("fetchedRemoteConfigParams()")
        AnalyticsSender.logEvent(services, "FETCHED_REMOTE_CONFIG_DATA")
    }

    override fun cmpChoseLimitedAds() {
        Timber.d("cmpChoseLimitedAds")

        AnalyticsSender.logEvent(services, "CMP_LIMITED_ADS")
    }

    override fun firstSessionFirstClickInPodcasts() {
        Timber.d("firstSessionFirstClickInPodcasts()")
        AnalyticsSender.logEvent(services, "FIRST_CLICK_PLAY_ITEM_PODCASTS")
    }

    override fun stationPlayed(stationId: Long) {
        Timber.d("stationPlayed()")
        // The station id is sent as its decimal string under STATION_ID.
        val params = Bundle().apply {
            putString("STATION_ID", stationId.toString())
        }
        AnalyticsSender.logEvent(services, "PLAYED_STATION", params)
    }

    override fun cmpChoseNonPersonalizedAds() {
        Timber.d("cmpChoseNonPersonalizedAds")
        AnalyticsSender.logEvent(services, "CMP_NON_PERSONALIZED_ADS")
    }

    override fun cmpChosePersonalizedAds() {
        Timber.d("cmpChosePersonalizedAds")

        AnalyticsSender.logEvent(services, "CMP_ALLOW_PERSONALIZED_ADS")
    }

    override fun clickedFavorites() {
        Timber.d("clickedFavorites()")
        AnalyticsSender.logEvent(services, "V2_CLICKED_FAVORITES")
    }

    override fun clickedNationals() {
        Timber.d("clickedNationals()")
        AnalyticsSender.logEvent(services, "V2_CLICKED_NATIONALS")
    }

    override fun clickedListingList() {
        Timber.d("clickedListingList()")
        AnalyticsSender.logEvent(services, "V2_CLICKED_LISTING_LIST")
    }

    override fun clickedListingGrid() {
        Timber.d("clickedListingGrid()")
        AnalyticsSender.logEvent(services, "V2_CLICKED_LISTING_GRID")
    }

    override fun usedSearch() {
        Timber.d("usedSearch()")
        AnalyticsSender.logEvent(services, "V2_USED_SEARCH")
    }

    override fun podcastPlayStartSuccess() {
        Timber.d("podcastPlayStartSuccess()")
        AnalyticsSender.logEvent(services, "V3_PODCAST_PLAY_SUCCESS")
    }

    override fun userClosedInterstitialManually() {
        Timber.d("userClosedInterstitialManually()")

        services.forEach {
            it.logEvent("MONITOR_INTERSTITIAL_CLOSED_BY_USER", null)
        }
    }

    override fun cmpPopupRepeatedRejected() {
        Timber.d("cmpPopupRepeatedRejected()")
        AnalyticsSender.logEvent(services, "CMP_CONSENT_REJECTED_REPOPUP")
    }

    override fun viewedRegionList() {
        Timber.d("viewedRegionList()")
        AnalyticsSender.logEvent(services, "V2_VIEWED_REGION_LIST")
    }

    override fun viewedRegionDetail() {
        Timber.d("viewedRegionDetail()")
        AnalyticsSender.logEvent(services, "V2_VIEWED_REGION_DETAIL")
    }

    override fun viewedWorldRadiosMainTop() {
        Timber.d("viewedWorldRadiosMainTop()")
        AnalyticsSender.logEvent(services, "V2_VIEWED_WORLD_MAIN_TOP")
    }

    override fun viewedWorldRadiosByGenre() {
        Timber.d("viewedWorldRadiosByGenre()")
        AnalyticsSender.logEvent(services, "V2_VIEWED_WORLD_BY_GENRE")
    }

    override fun viewedWorldRadiosByCountry() {
        Timber.d("viewedWorldRadiosByCountry()")
        AnalyticsSender.logEvent(services, "V2_VIEWED_WORLD_BY_COUNTRY")
    }

    override fun viewedWorldRadiosByAnyList() {
        Timber.d("viewedWorldRadiosByAnyList()")
        AnalyticsSender.logEvent(services, "V2_VIEWED_WORLD_RADIOS_BY_X_LIST")
    }

    override fun usedAlarm() {
        Timber.d("usedAlarm()")
        AnalyticsSender.logEvent(services, "V2_USED_ALARM")
    }

    /**
     * Listing type is stored as a user property with only two values, GRID or LIST.
     */
    override fun sendRadiosListingType(isGrid: Boolean) {
        val listingType = if (isGrid) "GRID" else "LIST"
        AnalyticsSender.setUserProperty(services, "RADIOS_LISTING_TYPE", listingType)
    }

    override fun beganShowingAutoCloseInterstitial() {
        Timber.d("beganShowingAutoCloseInterstitial()")

        services.forEach {
            it.logEvent("MONITOR_INTERSTITIAL_SHOWN", null)
        }
    }

    override fun autoClosedInterstitial() {
        Timber.d("autoClosedInterstitial()")

        services.forEach {
            it.logEvent("MONITOR_INTERSTITIAL_AUTO_CLOSED", null)
        }
    }

    override fun addedToFavorites() {
        Timber.d("addedToFavorites()")
        AnalyticsSender.logEvent(services, "V2_ADDED_TO_FAVORITES")
    }

    override fun listenedOver5Hours() {
        Timber.d("listenedOver5Hours()")
        AnalyticsSender.logEvent(services, "V2_LISTENED_OVER_5_HOURS")
    }

    override fun listenedOver10Hours() {
        Timber.d("listenedOver10Hours()")
        AnalyticsSender.logEvent(services, "V2_LISTENED_OVER_10_HOURS")
    }

    override fun clickedSuggestionsNotificationListen() {
        Timber.d("clickedSuggestionsNotificationListen()")
        AnalyticsSender.logEvent(services, "NOTIF_SUGGESTED_LISTEN")
    }

    override fun clickedSuggestionsNotificationPlayable(index: Int) {
        Timber.d("clickedSuggestionsNotificationPlayable()")

        // Only indexes 1 to 4 keep their own event. Every other value, including 0, negatives and
        // 5 or more, collapses to 0. For example, 3 gives NOTIF_SUGGESTED_PLAY_3 and 7 gives
        // NOTIF_SUGGESTED_PLAY_0.
        val safeIndex = if (index in 1..4) {
            index // from 1 to 4
        } else {
            0
        }

        // The event name is built by concatenation, so the five possible names are
        // NOTIF_SUGGESTED_PLAY_0 through NOTIF_SUGGESTED_PLAY_4.
        AnalyticsSender.logEvent(services, "NOTIF_SUGGESTED_PLAY_$safeIndex")
    }

    override fun showSuggestionsNotification() {
        Timber.d("showSuggestionsNotification()")
        AnalyticsSender.logEvent(services, "NOTIF_SUGGESTED_SHOW_NOTIFICATION")
    }

    override fun clickedPodcasts() {
        Timber.d("clickedPodcasts()")
        AnalyticsSender.logEvent(services, "V2_CLICKED_PODCASTS")
    }

    override fun cmpPopupRepeatedDisplayed() {
        Timber.d("cmpPopupRepeatedDisplayed()")
        AnalyticsSender.logEvent(services, "CMP_CONSENT_SHOW_REPOPUP")
    }

    override fun cmpPopupRepeatedAccepted() {
        Timber.d("cmpPopupRepeatedAccepted()")
        AnalyticsSender.logEvent(services, "CMP_CONSENT_ACCEPTED_REPOPUP")
    }

    override fun clickedRegionals() {
        Timber.d("clickedRegionals()")
        AnalyticsSender.logEvent(services, "V2_CLICKED_REGIONALS")
    }

    override fun clickedNationalsTab(tabName: CharSequence) {
        // The name is truncated before both the debug log and the Bundle, so both see the same
        // shortened text.
        val tabNameTruncated = truncateText(tabName) // will not be longer than 100 chars
        Timber.d("clickedNationalsTab() => $tabNameTruncated")
        val params = Bundle().apply {
            // putCharSequence stores the value as a CharSequence rather than a String.
            putCharSequence("TAB_NAME", tabNameTruncated)
        }
        AnalyticsSender.logEvent(services, "V2_CLICKED_HOME_TAB", params)
    }

    override fun clickedWorld() {
        Timber.d("clickedWorld()")
        AnalyticsSender.logEvent(services, "V2_CLICKED_WORLD")
    }

    override fun clickedBatteryPreference() {
        Timber.d("clickedBatteryPreference()")
        AnalyticsSender.logEvent(services, "V2_BATTERY_PREFERENCE_CLICKED")
    }

    override fun openedPlayerDetail() {
        Timber.d("openedPlayerDetail()")
        AnalyticsSender.logEvent(services, "OPENED_PLAYER_DETAIL")
    }

    override fun cmpChoseUnknown() {
        Timber.d("cmpChoseUnknown")
        AnalyticsSender.logEvent(services, "CMP_UNKNOWN")
    }

    override fun cmpPopupDisplayed() {
        Timber.d("cmpPopupDisplayed()")
        AnalyticsSender.logEvent(services, "CMP_CONSENT_SHOW_POPUP")
    }

    override fun adsShowInterstitialFailed() {
        Timber.d("adsShowInterstitialFailed()")
        AnalyticsSender.logEvent(services, "ADS_SHOW_INTERSTITIAL_FAILED")
    }

    override fun adsSawInterstitial() {
        Timber.d("adsSawInterstitial()")
        AnalyticsSender.logEvent(services, "ADS_SAW_INTERSTITIAL")
    }

    override fun podcastPlayStartFailed(value: Long, hasInternet: Boolean) {
        Timber.d("podcastPlayStartFailed()")
        val params = bundleOf("HAS_INTERNET" to hasInternet.toString())
        AnalyticsSender.logEvent(services, "V3_PODCAST_PLAY_FAILED", params)
    }

    override fun firstSessionFirstClickInTopStations() {
        Timber.d("firstSessionFirstClickInTopStations()")
        AnalyticsSender.logEvent(services, "FIRST_CLICK_PLAY_ITEM")
    }

    override fun firstSessionFirstClickInLocals() {
        Timber.d("firstSessionFirstClickInLegacyStations()")
        AnalyticsSender.logEvent(services, "FIRST_CLICK_PLAY_ITEM_LOCALS")
    }

    override fun firstSessionFirstClickInWorldRadios() {
        Timber.d("firstSessionFirstClickInLegacyStations()")
        AnalyticsSender.logEvent(services, "FIRST_CLICK_PLAY_ITEM_WORLD_RADIOS")
    }

    override fun firstSessionFirstClickInCustomTab() {
        Timber.d("firstSessionFirstClickInCustomTab()")
        AnalyticsSender.logEvent(services, "FIRST_CLICK_PLAY_ITEM_CUSTOM_TAB")
    }

    /**
     * Each call sends one or two events: FIRST_SESSION_PLAY when the location is a play item, then
     * always FIRST_SESSION_CLICK.
     */
    override fun firstSessionAnyClick(where: Analytics.ClickLocation) {
        Timber.d("firstSessionAnyClick: $where")
        // This when has no else, so the compiler requires every ClickLocation case. Object cases
        // match by equality, and class cases use is checks so their fields can be read, as the
        // home tab case does with tabName.
        val whereStr = when (where) {
            is Analytics.ClickLocation.RadioHomeTabLocation -> "Home tab: ${where.tabName}"
            Analytics.ClickLocation.RadioHomeOrNationalsLocation -> "Home or Nationals"
            Analytics.ClickLocation.RadioWorldLocation -> "World tab"

            is Analytics.ClickLocation.RadioPlayItemLocation -> "Radio play item"

            Analytics.ClickLocation.RadioSearchLocation -> "Search"
            Analytics.ClickLocation.RadioWorldByCountryLocation -> "World by Country"
            Analytics.ClickLocation.RadioWorldByGenreLocation -> "World by Genre"
            Analytics.ClickLocation.RadioRegionListDetailLocation -> "Region List Detail"
            Analytics.ClickLocation.RadioRegionListLocation -> "Region List"
            Analytics.ClickLocation.RadioPreferencesLocation -> "Preferences"
            Analytics.ClickLocation.RadioFavoritesLocation -> "Favorites"

            Analytics.ClickLocation.PodcastHomeTabLocation -> "Podcasts"
            is Analytics.ClickLocation.PodcastPlayItemLocation -> "Podcast play item"
        }

        // play attempt analytics
        val playPos = when (where) {
            is Analytics.ClickLocation.PodcastPlayItemLocation -> where.playPosition
            is Analytics.ClickLocation.RadioPlayItemLocation -> where.playPosition
            else -> null
        }

        // Only the two play-item locations supply a position. When one does, the play event is
        // sent before the click event.
        if (playPos != null) {
            Timber.d("firstSession play position: $playPos")

            val params = bundleOf("FIRST_SESSION_PLAY_POSITION" to playPos)
            AnalyticsSender.logEvent(services, "FIRST_SESSION_PLAY", params)
        }

        // click analytics
        val params = bundleOf("FIRST_SESSION_CLICK_WHERE" to whereStr)
        AnalyticsSender.logEvent(services, "FIRST_SESSION_CLICK", params)
    }

    override fun sendUserLtv(ltv: Long) {
        // Lifetime value is sent as its decimal string.
        AnalyticsSender.setUserProperty(services, "USER_LTV", ltv.toString())
    }

    override fun sendFirstSessionVersion(versionName: String) {
        AnalyticsSender.setUserProperty(services, "FIRST_SESSION_VERSION", versionName)
    }

    override fun sendCurrentLocation(value: String) {
        // Only an exactly empty string is dropped. A string of spaces is still sent.
        if (value.isEmpty()) {
            return
        }

        AnalyticsSender.setUserProperty(services, "CURRENT_LOCATION", value)
    }

    override fun logLocationGranted(branch: Analytics.PopupBranch) {
        // The suffix does not always match the enum name. For example, POPUP_AT_MAIN_ACTIVITY
        // gives LOCATION_GRANTED_POPUP_MAIN_ACTIVITY.
        val branchStr = when (branch) {
            Analytics.PopupBranch.AFTER_PLAY -> "AFTER_PLAY"
            Analytics.PopupBranch.NO_POPUP -> "NO_POPUP"
            Analytics.PopupBranch.POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
            Analytics.PopupBranch.POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
        }
        val eventName = "LOCATION_GRANTED_$branchStr"
        AnalyticsSender.logEvent(services, eventName)
    }

    override fun logLocationRejected(branch: Analytics.PopupBranch) {
        // This repeats the mapping used in logLocationGranted. A change to one should be made to
        // both, or granted and rejected events will use different suffixes.
        val branchStr = when (branch) {
            Analytics.PopupBranch.AFTER_PLAY -> "AFTER_PLAY"
            Analytics.PopupBranch.NO_POPUP -> "NO_POPUP"
            Analytics.PopupBranch.POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
            Analytics.PopupBranch.POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
        }
        val eventName = "LOCATION_REJECTED_$branchStr"
        AnalyticsSender.logEvent(services, eventName)
    }

    override fun sendSessionRates(
        playsSessionsRate: Float,
        interstitialsCount: Long,
        interstitialsRate: Float,
        interstitialRateLast5: Float,
    ) {
        // The three rates are bucketed through formatRateRange, while the interstitial count is
        // sent as an exact decimal string.
        AnalyticsSender.setUserProperty(services, "plays_sessions_rate", formatRateRange(playsSessionsRate))
        AnalyticsSender.setUserProperty(services, "interstitials_count", interstitialsCount.toString())
        AnalyticsSender.setUserProperty(services, "interstitials_rate", formatRateRange(interstitialsRate))
        AnalyticsSender.setUserProperty(services, "interstitial_rate_last_5", formatRateRange(interstitialRateLast5))
    }

    /**
     * slice(0..<100) keeps characters 0 to 99. Input of exactly 100 characters or fewer is
     * returned unchanged, and a 150-character name becomes its first 100.
     */
    fun truncateText(tabName: CharSequence): CharSequence {
        return if (tabName.length > 100) {
            tabName.slice(0..<100)
        } else {
            tabName
        }
    }

    // Buckets the fractional part of the rate into quarters, e.g. 1.3 -> "1.25 to 1.49".
    fun formatRateRange(rate: Float): String {
        // For a finite positive rate this is the part after the decimal point: 2.8 gives about
        // 0.8. NaN or infinity makes it NaN, which fits no range and falls through to the else
        // branch.
        val fractionalPart = kotlin.math.abs(rate % 1f)
        // Subtracting the fraction leaves the whole part: 2.8 minus 0.8 gives 2. Float-to-Int
        // conversion saturates at the Int limits for very large values.
        val truncatedRate = (rate - fractionalPart).toInt()
        // The first three ranges are half-open. The last is closed at 1, so every fraction from
        // 0.75 upward lands in it. For example, 2.8 gives "2.75 to 2.99", and NaN gives "NaN"
        // through the else branch.
        return when (fractionalPart) {
            in 0f..<0.25f -> "$truncatedRate.00 to $truncatedRate.24"
            in 0.25f..<0.5f -> "$truncatedRate.25 to $truncatedRate.49"
            in 0.5f..<0.75f -> "$truncatedRate.50 to $truncatedRate.74"
            in 0.75f..1f -> "$truncatedRate.75 to $truncatedRate.99"
            else -> rate.toString()
        }
    }

    override fun sendFirstSessionTimestamp(timestamp: Long) {
        // The timestamp is sent as its decimal string, unchanged.
        AnalyticsSender.setUserProperty(services, "FIRST_SESSION_TIMESTAMP", timestamp.toString())
    }
}
