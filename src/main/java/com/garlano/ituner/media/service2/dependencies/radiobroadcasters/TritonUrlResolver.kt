/*
 * Rewrites a stream URL, replacing any query value that is exactly the TRITON_LSID placeholder
 * with "app:" followed by an identifier kept for this install.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

import android.app.Application
import android.net.Uri
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import java.util.Locale
import java.util.UUID

class TritonUrlResolver(val application : Application) : BroadcasterUrlResolver {
    override fun resolveUrl(streamToPlay: String) : String {
        val originalUri = Uri.parse(streamToPlay)
        // The query is rebuilt from scratch, and the names are appended again in their original
        // order. A name repeated in the original query is kept once, with its first value.
        val newUriBuilder = originalUri.buildUpon().clearQuery()
        originalUri.queryParameterNames.forEach {
            var newValue = originalUri.getQueryParameter(it)
            if (newValue == "\${TRITON_LSID}")
                newValue = newValue?.replace("\${TRITON_LSID}", "app:" + getInstallId(), false)
            newUriBuilder.appendQueryParameter(it, newValue)
        }
        return newUriBuilder.build().toString()
    }

    private fun getInstallId(): String {
        var installId : String? = PreferenceHelper.getString(application, StringResources.installIdKey, null)
        // The identifier is created only once, as an uppercase random UUID, and stored in
        // preferences, so later calls reuse the same value.
        if (installId == null) {
            installId = UUID.randomUUID().toString().uppercase(Locale.US)
            PreferenceHelper.putString(application, StringResources.installIdKey, installId)
        }

        return installId
    }
}
