// Stand-in for the Weplan SDK (its engine is not in the tree): keeps the credentials and the enabled state the app sets.
package com.zalrobex.weplansdk

import android.app.Application
import android.content.Context
import android.os.Build
import com.zalrobex.weplansdk.init.WeplanSdkException

object WeplanSdk {

    /** Suffix of the process the SDK runs its work in (the stand-in starts no process). */
    const val SDK_PROCESS_SUFFIX = ":weplansdk"

    @Volatile var isEnabled = false
        private set
    @Volatile var clientId: String? = null
        private set
    @Volatile var clientSecret: String? = null
        private set

    @JvmStatic
    fun withContext(context: Context) = Builder(context.applicationContext)

    @JvmStatic
    fun isSdkProcess(context: Context): Boolean {
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else null
        return processName == context.packageName + SDK_PROCESS_SUFFIX
    }

    @JvmStatic
    fun disable(context: Context) {
        isEnabled = false
    }

    class Builder internal constructor(private val context: Context) {
        private var clientId = ""
        private var clientSecret = ""
        private var callback: WeplanSdkCallback? = null

        fun withClientId(clientId: String) = apply { this.clientId = clientId }
        fun withClientSecret(clientSecret: String) = apply { this.clientSecret = clientSecret }
        fun listening(callback: WeplanSdkCallback) = apply { this.callback = callback }

        fun enable() {
            if (clientId.isBlank() || clientSecret.isBlank()) {
                callback?.onSdkError(WeplanSdkException("Missing client id or secret"))
                return
            }
            WeplanSdk.clientId = clientId
            WeplanSdk.clientSecret = clientSecret
            isEnabled = true
            callback?.onSdkInit()
        }
    }
}
