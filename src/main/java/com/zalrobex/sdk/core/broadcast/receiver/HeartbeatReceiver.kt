/*
 * Carries heartbeat and user-consent signals within the app as broadcasts. The companion functions
 * build an explicit intent aimed at this receiver, tag it with an integer eventType extra and send
 * it. onReceive turns that integer back into a HeartbeatEventType. Heartbeat events go to
 * HeartbeatSender, while both consent events store a true flag in the SDK repository's
 * userConsentRepository. A missing or unrecognised eventType resolves to Unknown and does nothing.
 */
package com.zalrobex.sdk.core.broadcast.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.HeartbeatSender
import com.zalrobex.weplansdk.SdkRepositoryProvider
import com.zalrobex.weplansdk.UserConsentEventType

/**
 * Receiver that handles heartbeat and user consent events.
 */
internal class HeartbeatReceiver: BroadcastReceiver() {

    companion object {

        /**
         * Sends the same UserConsentShow event as sendUserConsentShow, and setPackage keeps the
         * broadcast inside the calling app.
         */
        fun sendUserConsentShowAlt(context: Context) {
            buildHeartbeatIntent(context).also { intent ->
                intent.setPackage(context.packageName)
                intent.putExtra("eventType", HeartbeatEventType.UserConsentShow.value)
                context.sendBroadcast(intent)
            }
        }

        fun sendUserConsentShow(context: Context) {
            buildHeartbeatIntent(context).also { intent ->
                intent.setPackage(context.packageName)
                intent.putExtra("eventType", HeartbeatEventType.UserConsentShow.value)
                context.sendBroadcast(intent)
            }
        }

        fun sendHeartbeat(context: Context) {
            buildHeartbeatIntent(context).also { intent ->
                intent.setPackage(context.packageName)
                intent.putExtra("eventType", HeartbeatEventType.Heartbeat.value)
                context.sendBroadcast(intent)
            }
        }

        /**
         * The intent names this class explicitly and uses an action built from the package name,
         * so package com.example gives the action
         * com.example.zalrobex.weplansdk.heartbeatReceiver.
         */
        private fun buildHeartbeatIntent(context: Context): Intent =
            Intent(context, HeartbeatReceiver::class.java).setAction("${context.applicationInfo.packageName}.zalrobex.weplansdk.heartbeatReceiver")
    }

    enum class HeartbeatEventType(val value: Int) {
        Unknown(-1),
        Heartbeat(0),
        UserConsentShow(1),
        UserConsentAllow(2);

        companion object {
            /**
             * Maps a wire integer back to its constant, and any value without a match, such as 7,
             * yields Unknown instead of failing.
             */
            fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: Unknown
        }
    }

    private fun parseEventType(intent: Intent): HeartbeatEventType {
        // A missing extra defaults to -1, which fromValue turns into Unknown.
        return HeartbeatEventType.fromValue(intent.getIntExtra("eventType", HeartbeatEventType.Unknown.value))
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The log line runs before the null check and uses intent?.let, so a null intent logs null
        // rather than throwing. Every exception from the handlers is caught and logged, so none
        // escapes the async block.
        doAsync {
            try {
                Logger.Log.info("Sending Heartbeat Events from Receiver -> ${intent?.let { parseEventType(it) }}")
                if (context == null || intent == null) return@doAsync

                when (parseEventType(intent)) {

                    HeartbeatEventType.Heartbeat -> HeartbeatSender.send(context)

                    HeartbeatEventType.UserConsentShow -> showUserConsent(context)

                    HeartbeatEventType.UserConsentAllow -> allowUserConsent(context)

                    HeartbeatEventType.Unknown -> {}
                }
            } catch (e: Exception) {
                Logger.Log.error(e, "Error in Heartbeat Receiver")
            }
        }
    }

    private fun showUserConsent(context: Context) {
        SdkRepositoryProvider.getRepository(context).userConsentRepository.save(UserConsentEventType.UserConsentShow, true)
    }

    private fun allowUserConsent(context: Context) {
        SdkRepositoryProvider.getRepository(context).userConsentRepository.save(UserConsentEventType.UserConsentAllow, true)
    }
}
