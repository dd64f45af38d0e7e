/*
 * Registers the device's Firebase push token with the backend whenever Firebase issues a new one.
 * onNewToken logs the token and hands it to registerPushToken, which sends the app codename, saved
 * country and token. Only on a response with error code 0 does it record the current app version
 * code and pass the token to the country preference.
 */
package com.tordato.countryradios.messaging

import com.garlano.ituner.BaseApplication
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.preference.CountryPreference
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.google.firebase.messaging.FirebaseMessagingService
import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private fun registerPushToken(firebasePushToken: String) {
        val applicationId = AppConfig.appCodename
        val countryPreference = CountryPreference
        val country = countryPreference.savedCountry
        try {
            // get() blocks this thread until the registration request completes; any exception is
            // only printed, and preferences stay unchanged.
            val baseResponse = ApiClient2.registerDevice(applicationId, country, firebasePushToken,null).get()
            if (baseResponse != null && baseResponse.errorCode == 0) {
                PreferenceHelper.saveValue(
                        applicationContext,
                        StringResources.pref_key_push_registration_version,
                        BaseApplication.getInstance().versionCode)
                countryPreference.saveLocaleSetting(firebasePushToken)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewToken(token: String) {
        try {
            Timber.d("Refreshed token in Firebase: $token")
            registerPushToken(token)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
