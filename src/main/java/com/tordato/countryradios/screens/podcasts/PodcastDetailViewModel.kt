/*
 * Loads a podcast's description and episodes off the main thread and publishes the progress as
 * view states. Construction starts the first load. Each call to loadDetail cancels the previous
 * job, posts a loading state, and then posts either the loaded data or an empty state that carries
 * the error. The isActive checks skip posting once the job has been cancelled.
 */
package com.tordato.countryradios.screens.podcasts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PodcastDetailViewModel(
    private val podcast: Podcast,
): ViewModel() {

    /**
     * The view model needs the podcast in its constructor, so this factory supplies it; it returns
     * the same type whatever modelClass is requested.
     */
    class PodcastDetailViewModelFactory(
        private val podcast: Podcast,
    ): ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T: ViewModel> create(modelClass: Class<T>): T {
            return PodcastDetailViewModel(podcast) as T
        }
    }

    private var loadJob: Job? = null
    private val mutableData = MutableLiveData<ViewState<PodcastDetailData>>()
    val data: LiveData<ViewState<PodcastDetailData>> = mutableData.asViewLifecycleOwner()

    init {
        loadDetail()
    }

    fun loadDetail() {
        loadJob?.cancel()
        // postValue is used because the loading state must be published even when loadDetail is
        // called off the main thread.
        mutableData.postValue(ViewState.LoadingState)

        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val detail = buildDetail(podcast.id)
                if (isActive) {
                    mutableData.postValue(ViewState.LoadedState(detail))
                }
            } catch (t: Throwable) {
                if (isActive) {
                    mutableData.postValue(ViewState.EmptyState(t))
                }
            }
        }
    }

    private fun buildDetail(podcastId: Long): PodcastDetailData {
        val repo = PodcastRepository
        val episodes = repo.getEpisodes(podcastId, true)
        // A podcast that cannot be fetched yields an empty description rather than an error.
        val description = repo.fetchPodcast(podcastId)?.description ?: ""
        // A null episode list throws here and ends up as an EmptyState.
        return PodcastDetailData(description, episodes!!)
    }

    override fun onCleared() {
        loadJob?.cancel()
        loadJob = null
    }
}
