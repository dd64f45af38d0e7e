/*
 * Callback that selects the given radio only while it is still the service's current playable;
 * otherwise it logs a warning and does nothing.
 */
package com.garlano.ituner.media.service2

import com.garlano.mytuner.dataprovider.db.objects.Radio
import timber.log.Timber

class SelectedRadioAction(
    private val service: MediaPlaybackService,
    private val radio: Radio
) : () -> Unit {
    override fun invoke() {
        // Compared with ==, so the match follows Radio's equals.
        if (service.currentPlayable == radio) {
            service.selectRadio(radio)
        } else {
            Timber.w("User already selected another playable, ignoring suggested radio")
        }
    }
}
