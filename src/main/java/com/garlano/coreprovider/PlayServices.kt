/*
 * Returns the Google Play services availability result code for a context, as reported by
 * GoogleApiAvailability.
 */
package com.garlano.coreprovider

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability

object PlayServices {
    @Suppress("MemberVisibilityCanBePrivate")
    @JvmStatic
    fun checkAvailability(context: Context): Int {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
    }
}
