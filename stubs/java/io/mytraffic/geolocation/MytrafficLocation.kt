// Stand-in for the MyTraffic geolocation SDK (not served): keeps the configuration and whether it was started.
package io.mytraffic.geolocation

import android.content.Context

class MytrafficLocation private constructor(
    val appId: String,
    val mode: Int,
    val environment: String,
    val flag: Boolean,
) {
    var isDebugModeEnabled = false
        private set

    fun setDebugModeEnabled(enabled: Boolean): MytrafficLocation = apply { isDebugModeEnabled = enabled }

    fun start() {
        running = this
    }

    companion object {
        /** The configuration started last, null once stopped. */
        @Volatile var running: MytrafficLocation? = null
            private set

        @JvmStatic
        fun configure(context: Context, appId: String, mode: Int, environment: String, flag: Boolean) =
            MytrafficLocation(appId, mode, environment, flag)

        @JvmStatic
        fun stop(context: Context) {
            running = null
        }
    }
}
