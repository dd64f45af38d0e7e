/*
 * Reads the stored grid flag and maps it to a ListingType; when nothing is stored, the default
 * true yields GRID.
 */
package com.tordato.countryradios.screens.common.usecases.listingtype

import android.app.Application
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.StringRes

object ListingTypeResolver {

    fun getListingType(application: Application) =
        if (PreferenceHelper.getBoolean(application, StringRes.listingTypeGridKey, true)) ListingType.GRID
        else ListingType.LIST

}
