/*
 * Wires a media route button to the Cast framework, or hides it when the receiver app id string
 * resource is blank.
 */
package com.garlano.coreprovider.cast

import android.content.Context
import android.util.Log
import android.view.View
import androidx.mediarouter.app.MediaRouteButton
import com.garlano.coreprovider.CoreStringRes
import com.google.android.gms.cast.framework.CastButtonFactory

internal object CastButtonHelper {
    fun setUpCastButton(applicationContext: Context, mediaButton: MediaRouteButton) {
        val appId = applicationContext.getString(CoreStringRes.googleCastReceiverAppId)
        if (appId.isBlank()) {
            Log.w("GoogleCast", "Receiver application ID is not defined - hiding cast button")
            // INVISIBLE keeps the button's layout space, and in this branch the button is never
            // passed to CastButtonFactory.
            mediaButton.visibility = View.INVISIBLE
        } else {
            CastButtonFactory.setUpMediaRouteButton(applicationContext, mediaButton)
        }
    }
}
