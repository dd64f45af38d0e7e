/*
 * Starts the MyTraffic location SDK once per process, right away if a location permission is held,
 * or otherwise on a later process resume that finds one granted. The started flag blocks repeated
 * start calls, and stop clears it. A deferred start posts to the main thread and registers a
 * ResumeObserver on the process lifecycle. That observer shares an AtomicBoolean with
 * pendingStart, so stop can cancel it and the SDK is started at most once along that path. Errors
 * from the SDK go to the caller's onFailure and are not thrown.
 */
package com.tordato.mytraffic

import android.Manifest
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.mytraffic.geolocation.MytrafficLocation
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

object MyTrafficManager {

    /**
     * Set to true as soon as start gets past the blank-id check, even when the SDK is only waiting
     * for permission, so a second start call returns early while a deferred start is pending.
     */
    private val started = AtomicBoolean(false)

    /**
     * Holds the flag of the most recent deferred start so that stop, possibly on another thread,
     * can mark it done.
     */
    @Volatile
    private var pendingStart: AtomicBoolean? = null

    fun start(
        application: Application,
        myTrafficAppId: String,
        onFailure: (Throwable) -> Unit
    ) {
        // Returns before started is touched, so a later call with a real id can still start the
        // SDK.
        if (myTrafficAppId.isBlank()) {
            return
        }

        // getAndSet returns the previous value, so true means an earlier call has already claimed
        // the start.
        if (started.getAndSet(true)) return

        if (checkLocationPermission(application)) {
            startMyTraffic(application, myTrafficAppId, onFailure)
        } else {
            Timber.d("Waiting for location permission")
            observeLifecycleForStart(application, myTrafficAppId, onFailure)
        }
    }

    fun stop(application: Application, onFailure: (Throwable) -> Unit) {
        try {
            if (started.getAndSet(false)) {
                // Setting the pending flag makes a waiting ResumeObserver remove itself on its
                // next resume without starting the SDK.
                pendingStart?.set(true)
                Timber.d("Stopping MyTraffic...")
                MytrafficLocation.stop(application.applicationContext)
            }
        } catch (t: Throwable) {
            onFailure.invoke(t)
        }
    }

    private fun observeLifecycleForStart(
        application: Application,
        myTrafficAppId: String,
        onFailure: (Throwable) -> Unit
    ) {
        // The same instance is handed to the observer, and stop reaches it through pendingStart.
        val once = AtomicBoolean(false)
        pendingStart = once

        // Lifecycle observers must be added on the main thread, while start may be called from any
        // thread.
        Handler(Looper.getMainLooper()).post {
            onMainThreadStart(once, application, myTrafficAppId, onFailure)
        }
    }

    @MainThread
    private fun onMainThreadStart(
        once: AtomicBoolean,
        application: Application,
        myTrafficAppId: String,
        onFailure: (Throwable) -> Unit
    ) {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val resumeObserver = ResumeObserver(once, application, myTrafficAppId, onFailure, lifecycle)
        // A newly added observer is brought up to the lifecycle's current state, so if the process
        // is already resumed, onResume runs at once.
        lifecycle.addObserver(resumeObserver)
    }

    private fun checkLocationPermission(application: Application): Boolean {
        val permissions = listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        // Either coarse or fine location is enough to start.
        return permissions.any {
            ContextCompat.checkSelfPermission(application, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun startMyTraffic(
        application: Application,
        myTrafficAppId: String,
        onFailure: (Throwable) -> Unit
    ) {
        try {
            // A debuggable build uses the "dev" environment and a release build uses "prod".
            val environment = if (isDebuggable(application)) "dev" else "prod"
            Timber.d("Starting MyTraffic... ($environment)")

            val myTrafficLocation = MytrafficLocation.configure(
                application,
                myTrafficAppId,
                2,
                environment,
                true
            )

            myTrafficLocation.setDebugModeEnabled(false)
            myTrafficLocation.start()
            Timber.d("DONE")
        } catch (t: Throwable) {
            onFailure.invoke(t)
        }
    }

    private fun isDebuggable(application: Application): Boolean {
        return (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    /**
     * Starts MyTraffic on the first resume after a location permission was granted,
     * then stops observing.
     */
    private class ResumeObserver(
        private val once: AtomicBoolean,
        private val application: Application,
        private val myTrafficAppId: String,
        private val onFailure: (Throwable) -> Unit,
        private val lifecycle: Lifecycle
    ) : DefaultLifecycleObserver {

        /**
         * The once flag is already true if this observer started the SDK or if stop cancelled the
         * pending start.
         */
        override fun onResume(owner: LifecycleOwner) {
            if (once.get()) {
                lifecycle.removeObserver(this)
                return
            }

            // Without permission, the observer stays registered and checks again on the next
            // resume.
            if (checkLocationPermission(application)) {
                // compareAndSet lets only one caller win if stop sets the flag at the same moment.
                if (once.compareAndSet(false, true)) {
                    startMyTraffic(application, myTrafficAppId, onFailure)
                }
                lifecycle.removeObserver(this)
            }
        }
    }
}
