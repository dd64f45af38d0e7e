// Stand-in for the Bravovia SDK core (not in the tree): keeps the key, running state, background-location and consent the app sets.
package io.bravovia

import android.content.Context

object Bravovia {

    @Volatile var assetKey: String? = null
        private set
    @Volatile var isRunning = false
        private set
    @Volatile var isBackgroundLocationEnabled = false
        private set

    @JvmStatic
    fun initialize(context: Context, assetKey: String, autoStart: Boolean, onReady: (Boolean) -> Unit) {
        this.assetKey = assetKey
        isRunning = autoStart
        onReady(isRunning)
    }

    @JvmStatic
    fun stop(context: Context) {
        isRunning = false
    }

    @JvmStatic
    fun enableBackgroundLocation(context: Context, enabled: Boolean) {
        isBackgroundLocationEnabled = enabled
    }

    object Consent {
        @Volatile var granted: Boolean? = null
            private set

        @JvmStatic
        fun set(context: Context, granted: Boolean) {
            this.granted = granted
        }
    }
}
