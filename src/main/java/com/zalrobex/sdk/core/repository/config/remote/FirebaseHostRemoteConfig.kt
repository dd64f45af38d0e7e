/*
 * Answers a broadcast request for the current video, web or speed-test KPI settings with a reply
 * broadcast carrying them as JSON. SdkReceiver reads a KpiType code from the KPI_SETTINGS_REQUEST
 * extra. Inside doAsync it loads the matching settings through SdkRepositoryProvider, serialises
 * them with toJsonString and passes the text to broadcastSettings. broadcastSettings sends an
 * intent limited to the app's own package, with an action built from the package name and both the
 * type code and the JSON as extras. Unknown or missing codes get no reply.
 */
package com.zalrobex.sdk.core.repository.config.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.SdkRepositoryProvider
import com.zalrobex.weplansdk.SpeedTestSetting
import com.zalrobex.weplansdk.VideoSetting
import com.zalrobex.weplansdk.WebSetting

internal class FirebaseHostRemoteConfig {

    enum class KpiType(val code: Int) {
        Unknown(0),
        Video(1),
        Web(2),
        SpeedTest(3);

        companion object {
            fun fromCode(code: Int): KpiType {
                // Codes with no matching constant, including the default 0, resolve to Unknown.
                return values().find { it.code == code } ?: Unknown
            }
        }
    }

    companion object {

        private const val KPI_SETTINGS_REQUEST = "KPI_SETTINGS_REQUEST"
        private const val KPI_SETTINGS_VALUE = "KPI_SETTINGS_VALUE"

        fun broadcastSettings(context: Context, hostKpi: KpiType, json: String) {
            Logger.info("Returning settings of ${hostKpi.name} -> $json")
            // setPackage limits delivery to receivers inside this same app.
            val intent = Intent().also { intent ->
                intent.setPackage(context.packageName)
                intent.action = getReceiveAction(context)

                intent.putExtra(KPI_SETTINGS_REQUEST, hostKpi.code)
                intent.putExtra(KPI_SETTINGS_VALUE, json)
            }

            context.sendBroadcast(intent)
        }

        private fun getReceiveAction(context: Context): String {
            // For package a.b the action is a.b.zalrobex.weplansdk.kpi.settings.receive.
            return context.applicationInfo.packageName + ".zalrobex.weplansdk.kpi.settings.receive"
        }
    }

    internal class SdkReceiver: BroadcastReceiver() {

        companion object

        /**
         * Each lookup creates a new SdkRepositoryProvider from the received context.
         */
        private fun getVideoSettings(context: Context): VideoSetting {
            return SdkRepositoryProvider(context).getKpiRepositoryProvider().getSettingsRepositoryProvider()
                .getVideoSettingsRepository().getSettings()
        }

        private fun getWebSettings(context: Context): WebSetting {
            return SdkRepositoryProvider(context).getKpiRepositoryProvider().getSettingsRepositoryProvider()
                .getWebSettingsRepository().getSettings()
        }

        private fun getSpeedTestSettings(context: Context): SpeedTestSetting {
            return SdkRepositoryProvider(context).getKpiRepositoryProvider().getSettingsRepositoryProvider()
                .getSpeedTestSettingsRepository().getSettings()
        }

        /**
         * A request without the extra falls back to Unknown and gets no reply.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val value = KpiType.fromCode(
                intent.getIntExtra(KPI_SETTINGS_REQUEST, KpiType.Unknown.code)
            )
            Logger.info("Received petition of setting ${value.name}")

            doAsync {
                when(value) {
                    KpiType.Video -> getVideoSettings(context).toJsonString()
                    KpiType.Web -> getWebSettings(context).toJsonString()
                    KpiType.SpeedTest -> getSpeedTestSettings(context).toJsonString()
                    else -> return@doAsync
                }.also {
                    // The reply carries the requested type code next to the JSON, so each reply is
                    // tagged with the settings kind it holds.
                    broadcastSettings(context, value, it)
                }
            }
        }
    }

}
