/*
 * Wraps the Bravovia SDK behind two gates: a non-blank asset key and TrackingHelper's tracking
 * state. initialize stores the application and key that the other methods read, so it must run
 * first, or those methods throw on the unset lateinit fields.
 */
package com.garlano.bravovia

import android.app.Application
import com.tordato.utils.tracking.TrackingHelper
import io.bravovia.Bravovia
import timber.log.Timber

object BravoviaManager {

    lateinit var application: Application
    lateinit var assetKey: String

    fun initialize(application: Application, assetKey: String) {
        this.application = application
        this.assetKey = assetKey
        if (assetKey.isBlank()) {
            return
        }

        if (TrackingHelper.isTrackingDisabled()) {
            Bravovia.stop(application)
        } else {
            Bravovia.initialize(application, assetKey, true) {
                it -> Timber.d("Bravovia.init() isReady=" + it)
            }
            Bravovia.enableBackgroundLocation(application, false)
        }
    }

    /**
     * Never starts the SDK; a consent-string change can only stop it once tracking has become
     * disabled.
     */
    fun onTcStringUpdated(tcString: String) {
        if (assetKey.isBlank()) {
            return
        }

        if (TrackingHelper.isTrackingDisabled()) {
            Bravovia.stop(application)
        }
    }

    fun setConsent(consent: Boolean) {
        if (assetKey.isBlank()) {
            return
        }

        if (TrackingHelper.isTrackingDisabled()) {
            Bravovia.stop(application)
        } else {
            Bravovia.Consent.set(application, consent)
        }
    }
}
