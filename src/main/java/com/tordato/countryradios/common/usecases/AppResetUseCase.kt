package com.tordato.countryradios.common.usecases

import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.ad.AppOpenAdManager
import com.tordato.countryradios.CountryRadiosApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AppResetUseCase {

    /**
     * The app-open ad state is always reset. A play (clearUsage true) offers an interstitial, which
     * the interstitial manager and its caps show or hold back; tracker and usage data are cleared
     * only then, and usage data is cleared later on IO without waiting.
     */
    fun resetData(clearUsage: Boolean) {
        AppOpenAdManager.reset()

        if (clearUsage) {
            AdManager.showInterstitial()
            val instance = CountryRadiosApplication.instance

            instance.facebookTracker.clear()

            GlobalScope.launch(Dispatchers.IO) {
                instance.appUsageTrackerModule.reset()
            }
        }
    }

}
