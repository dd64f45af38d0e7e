/*
 * Runs as a foreground service that does one background data sync and then stops itself. The first
 * start command launches syncAll on a scope owned by the service. syncAll runs a database refresh
 * and a statistics sync at the same time, waits for both, then calls stopSelf. The refresh is
 * skipped when the device locale matches the stored one and the last request or the last received
 * data is recent enough. onDestroy cancels the scope, which ends any work still running.
 */
package com.garlano.ituner.data

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.os.ConfigurationCompat
import com.garlano.coreprovider.android.LocaleTags
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.preference.CountryPreference
import com.garlano.ituner.utils.NotificationUtils
import com.garlano.itunerlib.DrawableResources
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.db.objects.SettingsHelper
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.math.abs

class APISyncService : Service() {

    /**
     * Stops a second sync from launching when onStartCommand is called again. It is never reset,
     * so a new sync needs a new service instance.
     */
    private var started = false
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    private lateinit var notification: Notification

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        NotificationUtils.createDefaultChannel(this)
        notification = createNotification()
        // The same notification id is passed again in onStartCommand, so the same notification is
        // shown again and not duplicated.
        startForeground(128, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(128, notification)
        if (!started) {
            started = true
            // Dispatchers.Default replaces the scope's IO dispatcher here. The `this` passed in is
            // the launched coroutine's scope, so both jobs in syncAll are its children and are
            // cancelled along with the service scope.
            scope.launch(Dispatchers.Default) { syncAll(this) }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private suspend fun syncAll(scope: CoroutineScope) {
        val radios = scope.launch {
            Timber.d("updating radios")
            updateDatabase()
        }
        val stats = scope.launch {
            Timber.d("updating statistics")
            try {
                // Catching here keeps a failed statistics sync from failing its parent, which
                // would also cancel the sibling radios job.
                syncWithApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Joining both jobs keeps the service running until each one has finished.
        radios.join()
        stats.join()
        Timber.d("stopping service")
        stopSelf()
    }

    private fun createNotification(): Notification {
        return NotificationCompat.Builder(baseContext, "DEFAULT_NOTIFICATION_CHANNEL")
            .setContentTitle(getString(StringResources.syncNotificationTitle))
            .setSmallIcon(DrawableResources.notificationIcon)
            .setProgress(0, 0, true)
            .build()
    }

    private fun syncWithApi() {
        BaseApplication.getInstance().daoSession.let { daoSession ->
            ApiClient2.sync(
                daoSession,
                AppConfig.appCodename,
                BaseApplication.getInstance().versionName,
                CountryPreference.savedCountry,
                "")
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun updateDatabase() {
        try {
            // Times are in seconds, to match the 120-second window and the interval setting.
            val now = System.currentTimeMillis() / 1000
            val daoSession = BaseApplication.getInstance().daoSession

            val currentTimestamp = SettingsHelper.getLongSetting(daoSession, "setting_key.server_timestamp", 0L)
            val lastRequested = SettingsHelper.getLongSetting(daoSession, "setting_key.network_requests.last_requested", 0L)
            val lastReceived = SettingsHelper.getLongSetting(daoSession, "setting_key.network_requests.last_received", 0L)
            // The default of 28800 s is logged as 28800 / 3600 = 8 hours.
            val updatedDataTimeInterval = SettingsHelper.getLongSetting(daoSession, "setting_key.network_requests.updated_data.time_interval", 28800L)

            val locale = ConfigurationCompat.getLocales(resources.configuration).get(0)!!
            val newLocale =  LocaleTags.toLocaleTag(locale)
            val currentLocale = SettingsHelper.getSettingOrDefault(daoSession, "setting_key.current_locale", null)
            // If no locale is stored, the locale counts as changed, so both time checks below are
            // bypassed and the sync runs.
            val isLocaleSame = (currentLocale != null && currentLocale == newLocale)

            // For example, if the last request was 60 s ago and the locale is the same, the method
            // returns. abs also covers a clock that was set back.
            if (isLocaleSame && abs(now - lastRequested!!) < 120) {
                Timber.d("Less then 2 minutes since last request!")
                return
            }

            // For example, data received 3600 s ago is less than 28800, so the method returns.
            if (isLocaleSame && abs(now - lastReceived!!) < updatedDataTimeInterval!!) {
                Timber.d("Less then %d hours since last request!", updatedDataTimeInterval / 3600)
                return
            }

            try {
                // If the scope is cancelled during this wait, the CancellationException is not an
                // InterruptedException, so it reaches the outer catch and the update is skipped.
                delay(10000)
            } catch (e: InterruptedException) {
                // an interrupted wait still goes on with the sync
            }

            // Passes the stored server timestamp and the current locale tag.
            ApiClient2.syncUpdated(
                daoSession,
                currentTimestamp!!,
                AppConfig.appCodename,
                BaseApplication.getInstance().getAppId(),
                newLocale)

            // Sent only when syncUpdated returns without throwing.
            BroadcastHelper.sendBroadcast(applicationContext, "com.garlano.mytuner.events.FINISH_UPDATE_DB")

        } catch (e: Exception) {
            // Errors are printed and not rethrown, so the radios job ends normally and syncAll
            // still stops the service.
            e.printStackTrace()
        }
    }

    companion object {
    }
}
