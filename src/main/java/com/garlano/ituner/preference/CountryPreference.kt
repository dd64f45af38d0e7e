/*
 * Resolves, stores and reads the user's country code and related settings through
 * PreferenceHelper, using the application singleton for both context and database session.
 * resolveCountryCode reads the stored code and, only when it is absent or a refresh is forced,
 * derives one from the last known location, then the device locale, then the US, and writes it
 * back. Later reads therefore return the stored value without touching location. The saved-country
 * and locale settings live under separate keys and are written independently of the resolved code.
 */
package com.garlano.ituner.preference

import com.garlano.ituner.BaseApplication
import com.garlano.ituner.location.LocationHelper
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Location2
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import java.util.Locale

object CountryPreference {

    val app: BaseApplication
        get() = BaseApplication.getInstance()

    /**
     * Throws when the resolved code has no Country row, which includes the case where even the US
     * fallback is missing from the database.
     */
    fun getDefaultCountry(): Country {
        return Country.getByCode(app.daoSession, countryCode)
            ?: throw NullPointerException("Country default can't be null!")
    }

    val countryCode: String
        get() = resolveCountryCode(false)

    /**
     * Example: nothing stored, no known location, device locale fr_FR, so "fr" is looked up; if
     * the database has no such country, "us" is stored and returned. A stored code is returned as
     * is unless forceRefresh is true.
     */
    fun resolveCountryCode(forceRefresh: Boolean): String {
        val context = app.applicationContext
        var resolvedCode: String? =
            PreferenceHelper.getStringSettingOrNull(context, StringResources.countryCodeKey, null)
        val session = app.daoSession
        if (resolvedCode == null || forceRefresh) {
            val lastKnownLocation = LocationHelper.getLastKnownLocation()
            if (lastKnownLocation != null) {
                val country = Country.getNearest(
                    session,
                    Location2(lastKnownLocation.latitude, lastKnownLocation.longitude)
                )
                // Nearest country by coordinates; a null result falls through to the US fallback
                // below, not to the locale.
                resolvedCode = country?.getCode()
            } else {
                val locale = context.resources.configuration.locale
                val country = Country.getByCode(
                    session,
                    locale.country.lowercase(Locale.ROOT)
                )
                resolvedCode = country?.getCode()
            }
            if (resolvedCode == null) resolvedCode = Locale.US.country.lowercase(Locale.ROOT)
            saveCountryCode(resolvedCode)
        }

        return resolvedCode!!
    }

    val savedCountry: String
        get() = PreferenceHelper.getStringSetting(
            app.applicationContext, StringResources.savedCountryKey
        )

    fun refreshCountry() {
        resolveCountryCode(true)
    }

    fun saveCountryCode(countryCode: String?) {
        PreferenceHelper.setStringSetting(
            app.applicationContext, StringResources.countryCodeKey, countryCode
        )
    }

    /**
     * Null or empty input is ignored and the previous saved value stays, whereas saveCountryCode
     * writes whatever it is given, including null.
     */
    fun saveCountry(countryCode: String?) {
        if (!countryCode.isNullOrEmpty()) PreferenceHelper.setStringSetting(
            app.applicationContext, StringResources.savedCountryKey, countryCode
        )
    }

    fun saveLocaleSetting(locale: String?) {
        PreferenceHelper.setStringSetting(
            app.applicationContext, StringResources.localeKey,
            locale
        )
    }
}
