/*
 * States for the nearby list: loading, a result or unknown failure that each carry a hasPermission
 * flag, a failed location lookup, and a first-time permission request.
 */
package com.tordato.countryradios.screens.home.nearme

import com.garlano.mytuner.dataprovider.db.objects.MediaItem

sealed interface LocationState {
    data object Loading : LocationState
    data class Success(val hasPermission: Boolean, val data: List<MediaItem>) : LocationState
    data class FailedUnknown(val hasPermission: Boolean, val throwable: Throwable) : LocationState
    data object FailedLocation : LocationState
    data object RequestPermissionFirstTime : LocationState
}
