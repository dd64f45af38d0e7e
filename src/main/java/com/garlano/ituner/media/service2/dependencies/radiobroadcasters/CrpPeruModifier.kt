/*
 * Rewrites a stream URL so that a query parameter whose whole value is the ${TRITON_LSID}
 * placeholder gets a per-installation listener id. Every other parameter is copied unchanged.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

import android.app.Application
import android.net.Uri
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import java.util.Locale
import java.util.UUID

class CrpPeruModifier(private val application: Application) : StreamModifier {

    override fun modifyStream(streamToPlay: String): String {
        val uri = Uri.parse(streamToPlay)
        // The query is rebuilt from scratch. Each name is read once with getQueryParameter, so a
        // name that appears more than once keeps only its first value.
        val uriWithoutParams = uri.buildUpon().clearQuery()
        uri.queryParameterNames.forEach {
            //We use a unique UUID that is different per app installation
            val paramValue = uri.getQueryParameter(it).let { param ->
                if (param == "\${TRITON_LSID}") param.replace("\${TRITON_LSID}", "app:$tritonUuid") else param
            }
            uriWithoutParams.appendQueryParameter(it, paramValue)
        }
        return uriWithoutParams.build().toString()
    }

    private val tritonUuid: String
        get() {
            // Null means no id exists yet. The new upper-case UUID is saved, so every later call
            // returns the same value.
            var storedValue: String? = PreferencesHelpers.getStringSetting(application, R.string.pref_key_other_crp_triton_lsid, null)
            if (storedValue == null) {
                storedValue = UUID.randomUUID().toString().toUpperCase(Locale.US)
                PreferencesHelpers.setStringSetting(application, R.string.pref_key_other_crp_triton_lsid, storedValue)
            }
            return storedValue
        }
}
