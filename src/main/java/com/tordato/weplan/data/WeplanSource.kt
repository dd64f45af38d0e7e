package com.tordato.weplan.data

/**
 * A way of running the Weplan SDK: [refreshState] starts or stops it as the source decides;
 * [isActive] is true in the SDK's own process, where the app's setup must not run.
 */
interface WeplanSource {
    fun isActive(): Boolean

    fun refreshState()
}
