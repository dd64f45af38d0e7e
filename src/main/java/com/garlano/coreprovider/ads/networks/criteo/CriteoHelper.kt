/*
 * Starts the Criteo publisher SDK for an application and publisher id, with debug logs turned off.
 */
package com.garlano.coreprovider.ads.networks.criteo

import android.app.Application
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoInitException
import timber.log.Timber

object CriteoHelper {

    fun syncConsent() {
    }

    fun resetConsent() {
    }

    @JvmStatic
    fun initialize(application: Application, publisherId: String) {
        try {
            Timber.d("Calling Criteo.Builder() init")
            Criteo.Builder(application, publisherId).debugLogsEnabled(false).init()
        } catch (e: CriteoInitException) {
            e.printStackTrace()
        }
    }
}
