/*
 * Tracks the Near Me screen's state as LiveData that starts at Loading and is then moved through
 * location, loading, success or failure states by loadNearbyStations. That method checks for a
 * network or GPS location and then fetches nearby radios from a media repository on a background
 * thread. Favourites are toggled through a use case that shares its station repository with the
 * media repository. The nested factory builds the view model with no arguments.
 */
package com.tordato.countryradios.screens.home.nearme

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.location.LocationHelper
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.MediaRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.CountryRadiosApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NearMeViewModel : ViewModel() {

    private val analytics by lazy { BaseApplication.instance.analyticsManager }
    /**
     * One instance is handed to both nearbyRepository and userContentUseCase, so they work on the
     * same station repository.
     */
    private val stationRepository by lazy { UserContentRepository() }
    private val nearbyRepository by lazy {
        MediaRepository(
            ContentRepository(
                LocationUseCase.instance
            ),
            stationRepository
        )
    }
    private val userContentUseCase by lazy {
        FavoritesUseCase(
            stationRepository,
            PodcastRepository,
            analytics
        )
    }
    /**
     * Writes use postValue because loadNearbyStations runs on Dispatchers.IO, and postValue can be
     * called off the main thread.
     */
    private val mutableState = MutableLiveData<LocationState>()
    val state = mutableState.asViewLifecycleOwner()

    init {
        mutableState.postValue(LocationState.Loading)
    }

    fun loadNearbyStations(hasPermission: Boolean): Job = viewModelScope.launch(Dispatchers.IO) {
        val networkLocation = LocationHelper.getNetworkLocation()
        val gpsLocation = LocationHelper.getGpsLocation()

        // The permission flag only matters when neither location is found: with hasPermission
        // false the screen is asked to request permission, and with true it shows a location
        // failure.
        if (networkLocation == null && gpsLocation == null) {
            if (!hasPermission) {
                mutableState.postValue(LocationState.RequestPermissionFirstTime)
            } else {
                mutableState.postValue(LocationState.FailedLocation)
            }
            return@launch
        }

        try {
            mutableState.postValue(LocationState.Loading)
            val items = withContext(Dispatchers.IO) {
                nearbyRepository.topItems
            }
            // Null entries from topItems are dropped before the list is published.
            mutableState.postValue(LocationState.Success(hasPermission, items.filterNotNull()))
        } catch (error: Throwable) {
            // Any failure while fetching becomes FailedUnknown, which carries both the permission
            // flag and the error.
            mutableState.postValue(LocationState.FailedUnknown(hasPermission, error))
        }
    }

    fun toggleFavorite(item: Radio): Job = viewModelScope.launch {
        // Tracking is reported only when toggle returns true.
        if (userContentUseCase.toggle(item)) {
            CountryRadiosApplication.instance.facebookTracker.reportAddedToFavorites()
        }
    }

    class NearMeViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NearMeViewModel() as T
        }
    }
}
