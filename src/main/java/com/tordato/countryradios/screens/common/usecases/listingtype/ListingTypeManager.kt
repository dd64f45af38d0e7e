/*
 * Saves the user's grid-or-list choice, then sends a change broadcast and records an analytics
 * click for the chosen mode.
 */
package com.tordato.countryradios.screens.common.usecases.listingtype

import android.app.Application
import com.garlano.ituner.analytics2.Analytics
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.StringRes

class ListingTypeManager(private val application: Application, private val analytics: Analytics) {

    fun applyListingType(isGridView: Boolean) {
        PreferenceHelper.setBoolean(
            application,
            StringRes.listingTypeGridKey,
            isGridView
        )
        BroadcastHelper.sendBroadcast(application, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
        // Exactly one analytics event fires per call, picked by the same flag that was stored.
        if (isGridView) analytics.clickedListingGrid() else analytics.clickedListingList()
    }
}
