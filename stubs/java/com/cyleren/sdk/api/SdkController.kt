// Stand-in for the Cyleren SDK API (its service layer is not in the tree): keeps the key and the enabled state the app sets.
package com.cyleren.sdk.api

import android.content.Context

object SdkController {

    @Volatile var apiKey: String? = null
        private set
    @Volatile private var enabled = false

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    @JvmStatic
    fun isEnabled(context: Context): Boolean = enabled

    /** Enabling needs an earlier initialize. */
    @JvmStatic
    fun enable(context: Context) {
        check(apiKey != null) { "SdkController.initialize was not called" }
        enabled = true
    }

    @JvmStatic
    fun disable(context: Context) {
        enabled = false
    }
}
