/*
 * Checks once, on creation, whether the repository has radios and exposes the answer as observable
 * data for the proxy screen. The factory hands its single repository to every view model it
 * creates.
 */
package com.tordato.countryradios.screens.locals

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.repositories.ContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocalsViewModel(private val repository: ContentRepository) : ViewModel() {

    private val mutableAvailable = MutableLiveData<Boolean>()
    val available: LiveData<Boolean> = mutableAvailable.asViewLifecycleOwner()

    init {
        loadAvailability()
    }

    private fun loadAvailability() {
        // Runs the repository query off the main thread; postValue is used because setValue may
        // only be called on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            mutableAvailable.postValue(repository.hasRadios)
        }
    }

    class LocalsViewModelFactory(private val repository: ContentRepository) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            LocalsViewModel(repository) as T
    }
}
