package com.tordato.bradania.wrapper

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.bradania.android.sdk.BradaniaSDK

/**
 * Enables or disables the Bradania SDK components according to the
 * INIT_BRADANIA_SDK Remote Config flag.
 */
object BradaniaWrapper {

    /* force disable */
    fun disableIfRemoteFalse(application: Context) {
        // Unlike syncComponents this never enables anything, so it cannot undo a disable made
        // elsewhere.
        val flag = fetchInitFlag()
        if (flag == false) {
            disableComponents(application)
        }
        // no changes if null or true
    }



    /**
     * A name that does not resolve to a component of this app fails on its own; the other names
     * are still processed.
     */
    private fun componentClassNames() = listOf(
        "com.bradania.android.sdk.Services.PassiveMeasurementsService",
        "com.bradania.android.sdk.BroadcastReceivers.GeofenceBroadcastReceiver",
        "com.bradania.android.sdk.Workers.AlarmReceiver",
        "com.bradania.android.sdk.BroadcastReceivers.BootReceiver",
        "com.bradania.android.sdk.BroadcastReceivers.UpdateReceiver",
    )

    /**
     * Enables (TRUE) or disables (FALSE) the SDK components, keeps them as they are if the flag is unknown
     */
    fun syncComponents(context: Context) {
        when (fetchInitFlag()) {
            true -> enableComponents(context)

            false -> disableComponents(context)

            null -> {} // unknown, we keep current state
        }
    }

    /**
     * Read INIT flag from Remote Config
     * @return TRUE (enable), FALSE (disable) or null (unknown)
     */
    private fun fetchInitFlag(): Boolean? {
        val fbRemoteConfig = FirebaseRemoteConfig.getInstance()
        val hasKey = fbRemoteConfig.all.containsKey("INIT_BRADANIA_SDK")
        if (!hasKey) {
            return null
        }

        val value = fbRemoteConfig.getValue("INIT_BRADANIA_SDK")
        // Both in-app default and server values count here; any other source, such as a static
        // value, gives null.
        return when (value.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ->
                value.asBoolean()

            else -> null
        }
    }

    private fun disableComponents(context: Context) {
        componentClassNames().forEach {
            try {
                val componentName = ComponentName(context, it)
                // DONT_KILL_APP keeps the running process alive while a component state changes.
                context.packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            } catch (t: Throwable) {
                /* ignore any failure */
            }
        }
    }

    private fun enableComponents(context: Context) {
        componentClassNames().forEach {
            try {
                val componentName = ComponentName(context, it)

                val componentEnabledState =
                    context.packageManager.getComponentEnabledSetting(componentName)

                // Only explicitly disabled components are reset to DEFAULT, which restores the
                // manifest state; other states are left untouched.
                if (componentEnabledState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    context.packageManager.setComponentEnabledSetting(
                        componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                        PackageManager.DONT_KILL_APP
                    )
                }
            } catch (t: Throwable) {
                /* ignore any failure */
            }
        }
        // The SDK is initialized only on a true flag, after its components have been re-enabled.
        BradaniaSDK.init(context)
    }

}
