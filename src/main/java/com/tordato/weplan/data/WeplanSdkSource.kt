/*
 * Starts the Weplan SDK with the given client id and secret once the user has consented and fine
 * location permission is granted. refreshState reads consent on the IO dispatcher. It then either
 * initialises the SDK at once or, lacking permission, registers a process lifecycle observer that
 * rechecks consent and permission on each resume. Blank credentials make isActive false and end
 * refreshState and initSdk early.
 */
package com.tordato.weplan.data

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalrobex.weplansdk.WeplanSdk
import com.zalrobex.weplansdk.WeplanSdkCallback
import com.zalrobex.weplansdk.init.WeplanSdkException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class WeplanSdkSource(
    private val application: Application,
    private val clientId: String,
    private val clientSecret: String,
    private val getUserConsent: () -> Boolean
) : WeplanSource {

    override fun isActive(): Boolean {
        return hasCredentials() && WeplanSdk.isSdkProcess(application)
    }

    override fun refreshState() {
        if(!hasCredentials()) return

        // The coroutine runs on GlobalScope, so it is not tied to the lifecycle of whoever called
        // refreshState.
        GlobalScope.launch {
            // prevent from starting the SDK while not consented to do so
            if(withContext(Dispatchers.IO) { getUserConsent() } == false) return@launch

            when {
                // Without permission, the observer is registered from Dispatchers.Main because
                // Lifecycle.addObserver must be called on the main thread.
                hasLocationPermission() -> initSdk()
                else -> this.launch(Dispatchers.Main) { observeLifecycle() }
            }
        }
    }

    private fun initSdk() {
        if (!hasCredentials()) return

        // Any Throwable from building or enabling the SDK is logged and dropped, so a failed start
        // does not crash the calling coroutine.
        @Suppress("TooGenericExceptionCaught")
        try {
            WeplanSdk.withContext(application)
                .withClientId(clientId)
                .withClientSecret(clientSecret)
                .listening(object : WeplanSdkCallback {
                    override fun onSdkError(ex: WeplanSdkException) {
                        Timber.w("Weplan init error => $ex")
                    }

                    override fun onSdkInit() {
                        Timber.d("Weplan init success")
                    }
                })
                .enable()
        } catch (e: Throwable) {
            Timber.w("Weplan init error")
        }
    }

    private fun hasCredentials(): Boolean {
        // An id or secret made only of whitespace counts as missing.
        return clientId.isNotBlank() && clientSecret.isNotBlank()
    }

    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            application,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun observeLifecycle() {
        // Stops a second start when two resume coroutines finish their consent checks before the
        // observer is removed.
        val resumed = AtomicBoolean(false)
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                val observer = this
                // Using lifecycleScope to ensure every suspended coroutine is cancelled when is destroyed
                owner.lifecycleScope.launch {
                    val hasConsent = withContext(Dispatchers.IO) { getUserConsent() }
                    // A resume while consent or permission is still missing leaves the observer
                    // registered, so the next resume tries again.
                    if (!resumed.get() && hasConsent == true && hasLocationPermission()) {
                        resumed.set(true)
                        GlobalScope.launch(Dispatchers.IO) {
                            initSdk()
                        }
                        lifecycle.removeObserver(observer)
                    }
                }
            }
        })
    }
}
