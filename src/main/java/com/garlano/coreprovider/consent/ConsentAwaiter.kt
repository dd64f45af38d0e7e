/*
 * Suspends the caller until the consent object's listener receives onDone, then resumes with Unit.
 * Status updates are ignored.
 */
package com.garlano.coreprovider.consent

import com.garlano.coreprovider.consent.listeners.ConsentCallback
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun awaitConsent(consent: AdsConsent) = suspendCancellableCoroutine<Unit> { cont ->
    consent.addListener(object : ConsentCallback {
        override fun onStatus(needed: Boolean, asked: Boolean, given: Boolean) {
            // continue only when onDone is called
        }

        override fun onDone() {
            cont.resume(Unit)
        }
    })
}
