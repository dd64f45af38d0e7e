package com.garlano.ituner.analytics2

/**
 * The app's analytics calls. ServiceAnalyticsTracker maps each one to an event or user property
 * and sends it to every tracker.
 */
interface Analytics {

    enum class GdprUserState { UNKNOWN, OUTSIDE_GDPR, CONSENTED, REJECTED }

    enum class PopupBranch { AFTER_PLAY, NO_POPUP, POPUP_AT_MAIN_ACTIVITY, POPUP_INSIDE_NEAR_ME }

    /** Where the first click of the first session happened. */
    sealed class ClickLocation {
        data class RadioHomeTabLocation(val tabName: String) : ClickLocation()
        object RadioHomeOrNationalsLocation : ClickLocation()
        object RadioWorldLocation : ClickLocation()
        data class RadioPlayItemLocation(val playPosition: Int) : ClickLocation()
        object RadioSearchLocation : ClickLocation()
        object RadioWorldByCountryLocation : ClickLocation()
        object RadioWorldByGenreLocation : ClickLocation()
        object RadioRegionListDetailLocation : ClickLocation()
        object RadioRegionListLocation : ClickLocation()
        object RadioPreferencesLocation : ClickLocation()
        object RadioFavoritesLocation : ClickLocation()
        object PodcastHomeTabLocation : ClickLocation()
        data class PodcastPlayItemLocation(val playPosition: Int) : ClickLocation()
    }

    fun changedAlarmTime(enabled: Boolean, minutesOfDay: Int)

    fun setGdprAllowPersonalizedAds(userState: GdprUserState)

    fun changedClockModeSetting(enabled: Boolean)

    fun setConsentFlags(firstPartyEnabled: Boolean, firebaseEnabled: Boolean, crashlyticsEnabled: Boolean, adjustEnabled: Boolean)

    fun radioPlayStartSuccess()

    fun radioPlayStartFailed(value: Long, hasInternet: Boolean)

    fun firstSessionFirstClickSearch()

    fun fetchedRemoteConfigParams()

    fun cmpChoseLimitedAds()

    fun firstSessionFirstClickInPodcasts()

    fun stationPlayed(stationId: Long)

    fun cmpChoseNonPersonalizedAds()

    fun cmpChosePersonalizedAds()

    fun clickedFavorites()

    fun clickedNationals()

    fun clickedListingList()

    fun clickedListingGrid()

    fun usedSearch()

    fun podcastPlayStartSuccess()

    fun userClosedInterstitialManually()

    fun cmpPopupRepeatedRejected()

    fun viewedRegionList()

    fun viewedRegionDetail()

    fun viewedWorldRadiosMainTop()

    fun viewedWorldRadiosByGenre()

    fun viewedWorldRadiosByCountry()

    fun viewedWorldRadiosByAnyList()

    fun usedAlarm()

    fun sendRadiosListingType(isGrid: Boolean)

    fun beganShowingAutoCloseInterstitial()

    fun autoClosedInterstitial()

    fun addedToFavorites()

    fun listenedOver5Hours()

    fun listenedOver10Hours()

    fun clickedSuggestionsNotificationListen()

    fun clickedSuggestionsNotificationPlayable(index: Int)

    fun showSuggestionsNotification()

    fun clickedPodcasts()

    fun cmpPopupRepeatedDisplayed()

    fun cmpPopupRepeatedAccepted()

    fun clickedRegionals()

    fun clickedNationalsTab(tabName: CharSequence)

    fun clickedWorld()

    fun clickedBatteryPreference()

    fun openedPlayerDetail()

    fun cmpChoseUnknown()

    fun cmpPopupDisplayed()

    fun adsShowInterstitialFailed()

    fun adsSawInterstitial()

    fun podcastPlayStartFailed(value: Long, hasInternet: Boolean)

    fun firstSessionFirstClickInTopStations()

    fun firstSessionFirstClickInLocals()

    fun firstSessionFirstClickInWorldRadios()

    fun firstSessionFirstClickInCustomTab()

    fun firstSessionAnyClick(where: ClickLocation)

    fun sendUserLtv(ltv: Long)

    fun sendFirstSessionVersion(versionName: String)

    fun sendCurrentLocation(value: String)

    fun logLocationGranted(branch: PopupBranch)

    fun logLocationRejected(branch: PopupBranch)

    fun sendSessionRates(playsSessionsRate: Float, interstitialsCount: Long, interstitialsRate: Float, interstitialRateLast5: Float)

    fun sendFirstSessionTimestamp(timestamp: Long)
}
