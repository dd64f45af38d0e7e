/*
 * Supplies the Cast framework's options, with the receiver application id read from a string
 * resource and no additional session providers.
 */
package com.garlano.coreprovider.cast

import android.content.Context
import com.garlano.coreprovider.CoreStringRes
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

class GoogleCastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val receiverAppId = context.getString(CoreStringRes.googleCastReceiverAppId)
        // A blank id is only logged as a warning; the options are still built with that blank id.
        if (receiverAppId.isBlank()) {
            timber.log.Timber.w("Receiver application ID is not defined - casting will not work")
        }
        return CastOptions.Builder()
            .setReceiverApplicationId(receiverAppId)
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? = null
}
