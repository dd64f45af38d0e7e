/*
 * Bridges page JavaScript to Kotlin: the page calls getRawTiming with timing and resource strings,
 * which are logged and then passed unchanged to the callback.
 */
package com.zalrobex.sdk.core.repository.kpi.web

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.zalrobex.utils.logger.Logger

@Keep
internal class WebAnalysisJavascriptReceiver(private val callback: (String, String) -> Unit) {

    @JavascriptInterface
    fun getRawTiming(timing: String, resources: String) {
        Logger.Log.info("TIMING: $timing")
        callback.invoke(timing, resources)
    }

}
