package com.tordato.countryradios.common.usecases

import com.garlano.ituner.ad.AppOpenAdManager
import com.tordato.countryradios.CountryRadiosApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AppResetUseCase {

    /**
     * The app-open ad state is always reset. Tracker and usage data are cleared only when
     * clearUsage is true, and usage data is cleared later on IO without waiting.
     */
    fun resetData(clearUsage: Boolean) {
        AppOpenAdManager.reset()

        if (clearUsage) {
            val instance = CountryRadiosApplication.instance

            instance.facebookTracker.clear()

            GlobalScope.launch(Dispatchers.IO) {
                instance.appUsageTrackerModule.reset()
            }
        }
    }

}
