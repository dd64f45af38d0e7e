package com.tordato.external.signal.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tordato.external.signal.SdkInitializer

class AppUpgradedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        // The context parameter is nullable here; without a context the SDK cannot be initialized,
        // so the broadcast is ignored.
        if (context == null) return

        when (intent.action) {
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                /**
                 * The app package was replaced by an update, so the SDK is initialized again.
                 */
                SdkInitializer.initFromContext(context)
            }
        }
    }
}
