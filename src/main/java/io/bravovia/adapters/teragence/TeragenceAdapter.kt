/*
 * Takes a Teragence SDK measurement each time an activity reaches the foreground, while the
 * lifecycle listener is registered between onStart and onStop. onInitialize loads the measure-once
 * flag and the trigger from the extras beforehand. A success sets measured, and with measureOnce
 * true that makes later foreground events skip measuring. The check and the update both hold the
 * instance lock.
 */
package io.bravovia.adapters.teragence

import android.app.Activity
import android.content.Context
import com.teragence.client.TgSdkLocationTrigger
import com.teragence.client.TgSdkMeasurementManager
import io.bravovia.BravoviaLog
import io.bravovia.lifecycle.ActivityLifecycle
import io.bravovia.models.Extras
import io.bravovia.partners.ConsentPartnerAdapter

class TeragenceAdapter : ConsentPartnerAdapter(
    id = "teragence",
    summary = "Teragence",
    version = "3.0.1.1756.1"
) {

    companion object {
        private const val EXTRA_MEASURE_ONCE: String = "measureOnce"
        private const val EXTRA_TRIGGER: String = "trigger"
    }

    private var measureOnce: Boolean? = null
    private var trigger: TgSdkLocationTrigger? = null
    private var measured: Boolean = false

    override val consentConfig: TeragenceConsent = TeragenceConsent

    private val activityListener = object : ActivityLifecycle.Listener {
        override fun onForeground(activity: Activity) {
            executeMeasurement(activity)
        }
    }

    @Synchronized
    private fun executeMeasurement(activity: Activity) {
        // Skips only after a measurement has succeeded and measureOnce is true. A null or false
        // flag measures on every foreground, and pending or failed attempts do not count.
        if (measured && measureOnce == true) return

        // A missing or unrecognized trigger extra falls back to CURRENT_LOCATION, and the SDK
        // receives the enum's ordinal.
        val trigger = trigger ?: TgSdkLocationTrigger.CURRENT_LOCATION
        BravoviaLog.v("Teragence SDK is making a measurement with trigger: $trigger")

        val measurementManager = TgSdkMeasurementManager(activity)
        measurementManager.executeMeasurement(
            trigger.ordinal,
            { onMeasurementSuccess(it) },
            { onMeasurementError(it) }
        )
    }

    private fun getTrigger(value: String): TgSdkLocationTrigger? {
        // valueOf is case-sensitive and throws on unknown names, and runCatching turns that into
        // null.
        return kotlin.runCatching { TgSdkLocationTrigger.valueOf(value) }.getOrNull()
    }

    @Synchronized
    internal fun onMeasurementSuccess(data: String) {
        measured = true
        BravoviaLog.v("Teragence SDK made a measurement: $data")
    }

    internal fun onMeasurementError(error: Exception) {
        BravoviaLog.v("Teragence SDK failed to make a measurement", error)
    }

    override suspend fun onInitialize(context: Context, extras: Extras) {
        measureOnce = extras.getBoolean(EXTRA_MEASURE_ONCE)
        trigger = extras.getString(EXTRA_TRIGGER)?.let(::getTrigger)
    }

    override suspend fun onStart(context: Context) {
        ActivityLifecycle.addListener(activityListener, true)
    }

    override suspend fun onStop(context: Context) {
        ActivityLifecycle.removeListener(activityListener)
    }
}
