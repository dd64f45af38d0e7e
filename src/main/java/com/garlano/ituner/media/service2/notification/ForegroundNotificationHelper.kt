/*
 * Keeps the playback service's foreground state in step with its media notification.
 * showNotification builds the notification, starts the service through startForegroundService the
 * first time, then calls startForeground. On API 34 and above it passes a service type that
 * includes location only when hasLocationPermission allows it, and on failure falls back to media
 * playback alone and records permission state in Crashlytics. updateNotification drops foreground
 * status but keeps the notification posted and replaces it, while destroyNotification removes the
 * notification and stops the service. isInForeground records the state these calls last set.
 */
package com.garlano.ituner.media.service2.notification

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.garlano.ituner.media.service2.session.mapping.PlaybackInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ForegroundNotificationHelper(
    private val service: Service,
    private val notificationManager: MediaNotificationBuilder,
) {

    init {
        FirebaseCrashlytics.getInstance().log("Creating notification helper")
    }
    /**
     * Set true only by moveToForegroundIfNecessary and false by updateNotification and
     * destroyNotification. It reflects this helper's own calls, not the system's view.
     */
    var isInForeground: Boolean = false
        private set

    /**
     * Starts the service with an intent aimed at its own class, only while the flag is false.
     * Android then expects startForeground to follow promptly, which showNotification does right
     * after this call.
     */
    fun moveToForegroundIfNecessary() {
        FirebaseCrashlytics.getInstance().log("Will call moveToForegroundIfNecessary()   wasInForeground=$isInForeground")
        if (!isInForeground) {
            ContextCompat.startForegroundService(
                service,
                Intent(service, service.javaClass)
            )
            isInForeground = true
        }
    }

    fun destroyNotification() {
        FirebaseCrashlytics.getInstance().log("Will call destroyNotification()")
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
        service.stopSelf()
        isInForeground = false
    }

    fun showNotification(state: PlaybackStateCompat, info: PlaybackInfo) {
        val notification = notificationManager.buildNotification(state, info)
        moveToForegroundIfNecessary()
        // From API 34 the service type is passed explicitly. Older versions use the two-argument
        // startForeground.
        if (Build.VERSION.SDK_INT >= 34) {
            // For example, with coarse location granted but FOREGROUND_SERVICE_LOCATION denied,
            // hasLocationPermission returns false and only the media playback type is used.
            val serviceType = if (hasLocationPermission()) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            } else {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            }
            // If starting with the chosen type throws, it retries with media playback only. That
            // retry is not wrapped, so a second failure propagates to the caller.
            runCatching {
                service.startForeground(NOTIFICATION_ID, notification, serviceType)
            }.onFailure {
                // Retry as media playback only and record the location permission state
                service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                logLocationPermissions()
            }
        } else {
            service.startForeground(NOTIFICATION_ID, notification)
        }
    }

    fun updateNotification(state: PlaybackStateCompat, info: PlaybackInfo) {
        // STOP_FOREGROUND_DETACH leaves the notification visible while dropping foreground status.
        // Clearing the flag lets the next showNotification enter the foreground again.
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_DETACH)
        isInForeground = false

        val newNotification = notificationManager.buildNotification(state, info)
        val systemNotificationManager = notificationManager.notificationManager
        // Posting under the same NOTIFICATION_ID replaces the notification shown before instead of
        // adding a second one.
        systemNotificationManager.notify(NOTIFICATION_ID, newNotification)
    }

    /**
     * Records coarse and fine location grants as Crashlytics custom keys.
     * FOREGROUND_SERVICE_LOCATION is checked only on API 34 and above, and below that its key is
     * set to "NOOP".
     */
    fun logLocationPermissions() {
        val canUseCoarseLocation = ContextCompat.checkSelfPermission(
            service,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val canUseFineLocation = ContextCompat.checkSelfPermission(
            service,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        FirebaseCrashlytics.getInstance().setCustomKey("COARSE_LOCATION", canUseCoarseLocation)
        FirebaseCrashlytics.getInstance().setCustomKey("FINE_LOCATION", canUseFineLocation)
        if (Build.VERSION.SDK_INT >= 34) {
            val canUseForegroundLocation = ContextCompat.checkSelfPermission(
                service,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            FirebaseCrashlytics.getInstance().setCustomKey("FOREGROUND_SERVICE_LOCATION", canUseForegroundLocation)
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("FOREGROUND_SERVICE_LOCATION", "NOOP")
        }
    }

    /**
     * Returns true only when coarse or fine location is granted and FOREGROUND_SERVICE_LOCATION is
     * also granted. Otherwise it returns false.
     */
    fun hasLocationPermission(): Boolean {
        val checkLocationPermission = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ).any { permission ->
            ContextCompat.checkSelfPermission(
                service,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }
        return if (checkLocationPermission) {
            ContextCompat.checkSelfPermission(
                service,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            checkLocationPermission
        }
    }

    companion object {
        /**
         * startForeground and notify share this id, which is what lets updateNotification
         * overwrite the foreground notification.
         */
        private const val NOTIFICATION_ID = 34
    }
}
