/*
 * Search screen: typed text is debounced and sent to a SearchViewModel scoped to the navigation
 * graph, and that model's states drive a progress bar while its item events either navigate or
 * start playback. Two child results fragments are placed under the toolbar. The media connection
 * is created in onViewCreated and then connected in onStart and disconnected in onStop, alongside
 * the broadcast receiver and the billing listener. Callbacks from the connection cache the playing
 * flag and the current item, and each change pushes both to the view model. LiveData observers are
 * bound at most once per view, from whichever of onViewCreated or the activity's start callback
 * arrives while the conditions hold.
 */
package com.tordato.countryradios.screens.search

import android.content.BroadcastReceiver
import com.garlano.ituner.media.service2.session.MetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.garlano.android.fragment.runOnViewLifecycle
import com.garlano.android.fragment.viewBindingOf
import com.garlano.android.hideKeyboard
import com.garlano.android.showKeyboard
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.ui.view.listeners.textChanges
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.NavigationDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.common.usecases.AppResetUseCase
import com.tordato.countryradios.databinding.CrFragmentSearchBinding
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeManager
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeResolver
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SearchFragment : Fragment() {

    private val analytics by lazy { BaseApplication.getInstance().analyticsManager }
    private val gamesRepository by lazy { BaseApplication.getInstance().gamesRepository }
    var binding: CrFragmentSearchBinding by viewBindingOf()
    /**
     * Scoped to the search_graph navigation graph, so one instance is kept while that graph is on
     * the back stack and is shared by the destinations in it. The factory runs only when that
     * instance is first created.
     */
    private val viewModel by navGraphViewModels<SearchViewModel>(R.id.search_graph) {
        SearchViewModelFactory(
            SearchRepositoryImpl,
            ContentRepository(LocationUseCase.instance),
            FavoritesUseCase(UserContentRepository(), PodcastRepository, analytics),
            BaseApplication.getInstance().gamesRepository
        )
    }
    private val billing by lazy { BaseApplication.getInstance().billingModule }

    /**
     * These two fields are written only by the connection callbacks and are always sent together
     * through pushMediaState.
     */
    private var isPlaying: Boolean = false
    private var currentMediaItem: MediaSessionMapping? = null
    /**
     * Assigned in onViewCreated; onStart and onStop use it, which relies on the fragment lifecycle
     * running onViewCreated before onStart.
     */
    private lateinit var mediaBrowserConnection: MediaConnection

    /**
     * Stops the LiveData observers from being registered twice for the same view; the block passed
     * to runOnViewLifecycle sets it back to false.
     */
    private var observersBound = false

    private val billingListener = object : BillingManager.BillingListener {
        override fun onPurchaseResult(purchase: BillingPurchase?, success: Boolean) {
            // Posting to the main looper keeps the EditText read on the main thread, whatever
            // thread the result arrives on. The current query is rerun with the second search
            // argument true whether or not the purchase succeeded.
            Handler(Looper.getMainLooper()).post { submitSearch() }
        }
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Actions other than these two are ignored.
            when (intent.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> viewModel.hideLoading()
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> viewModel.showLoading()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Defer observer setup until the activity has started
        val lifecycle = requireActivity().lifecycle
        // The observer removes itself on the activity's first onStart and then calls
        // startWhenReady.
        lifecycle.addObserver(ServiceStartObserver(lifecycle, this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        CrFragmentSearchBinding.inflate(inflater, container, false)
            .also { binding = it }
            .root

    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()

        BroadcastHelper.registerReceiver(
            requireContext(),
            broadcastReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )

        billing.addListener(billingListener)
    }

    override fun onStop() {
        super.onStop()
        // Teardown runs in the reverse order of onStart, so every registration made there is
        // undone here.
        billing.removeListener(billingListener)
        BroadcastHelper.unregisterReceiver(requireContext(), broadcastReceiver)
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mediaBrowserConnection = MediaConnection(requireContext(), MediaService2::class.java)
        // Both callbacks hold the fragment through a WeakReference, so events that arrive after
        // the fragment has been collected do nothing.
        mediaBrowserConnection.setStateListener(ConnectionCallback(WeakReference(this)))
        mediaBrowserConnection.addListener(MediaCallback(WeakReference(this)))

        setupSearchInput()
        setupListeners()
        setupChildFragments()

        // Observers may be bound here, or later by ServiceStartObserver if this call returns
        // early.
        startWhenReady()
    }

    fun setupChildFragments() {
        // Using replace instead of add means a recreated view swaps out any restored child in each
        // container for a fresh one.
        childFragmentManager.beginTransaction()
            .replace(R.id.first_results_container, SearchResultsFragment.newInstance(1))
            .commit()
        childFragmentManager.beginTransaction()
            .replace(R.id.second_results_container, SearchResultsFragment.newInstance(2))
            .commit()
    }

    fun setupListeners() {
        binding.searchToolbar.run {
            btnSettings.setOnClickListener {
                gamesRepository.notifySettingsOpened()
                val directions = NavigationDirections.actionGlobalToSettings()
                findNavController().navigate(directions)
            }

            getBackButton().setOnClickListener {
                findNavController().navigateUp()
            }

            ListingTypeManager(requireActivity().application, analytics)
                .let { manager ->
                    listingType.setOnListTypeSelected { applyList -> manager.applyListingType(applyList) }
                    // The when is exhaustive over ListingType, so adding a value to it will not
                    // compile until it is handled here.
                    val isGrid = when (ListingTypeResolver.getListingType(requireActivity().application)) {
                        ListingType.LIST -> false
                        ListingType.GRID -> true
                    }
                    listingType.setListType(isGrid, false)
                }
        }
    }

    fun setupSearchInput() {
        val editText = binding.searchToolbar.getEditText()

        // Only a 400 ms pause triggers a search, so quickly typing "rock" gives one search for
        // "rock" and none for "r", "ro" or "roc". Blank text is filtered out, so clearing the
        // field leaves the last results in place. Collection is tied to the view lifecycle scope
        // and ends when the view is destroyed.
        editText.textChanges()
            .debounce(400L)
            .filter { !it.isNullOrBlank() }
            .onEach {
                viewModel.search(it.toString(), false)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // The search key only hides the keyboard, because the debounced flow above has already
        // issued the search.
        editText.setOnEditorActionListener { _, action, keyEvent -> editText.onSearchEditorAction(action, keyEvent) }
        viewLifecycleOwner.lifecycleScope.launch { editText.showKeyboard() }
    }

    private fun EditText.onSearchEditorAction(actionId: Int, event: KeyEvent?): Boolean {
        val shouldSearchImeAction = actionId == EditorInfo.IME_ACTION_SEARCH
        // Covers a hardware Enter press, which comes with an unspecified action. For IME actions
        // the event can be null, which the safe call handles.
        val shouldSearchDirectKey = actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event?.keyCode == KeyEvent.KEYCODE_ENTER

        if (shouldSearchImeAction || shouldSearchDirectKey) {
            hideKeyboard()
            // Returning true consumes the action; returning false leaves it to the default
            // handling.
            return true
        }

        return false
    }

    /**
     * Called after a billing result to rerun the query with the second argument true. Blank or
     * null text makes it a no-op.
     */
    fun submitSearch() {
        binding.searchToolbar.getEditText().text
            ?.toString()
            ?.takeIf { it.isNotBlank() }
            ?.let { viewModel.search(it, true) }
    }

    private fun pushMediaState() {
        viewModel.postMediaEvent(isPlaying, currentMediaItem)
    }

    private fun startWhenReady() {
        // The early return leaves binding to ServiceStartObserver. After that, binding needs an
        // existing view and no observers already bound.
        if (!requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return
        }

        if (view != null && !observersBound) {
            observeViewModel()
            observersBound = true
            runOnViewLifecycle { observersBound = false }
        }
    }

    private fun observeViewModel() {
        // Loaded and empty results are handled the same way: both log a search use and hide the
        // progress bar.
        viewModel.searchStateLiveData.observe(viewLifecycleOwner) { requestState ->
            when (requestState) {
                is ViewState.LoadingState -> {
                    binding.progressBar.visibility = View.VISIBLE
                }
                is ViewState.LoadedState -> {
                    analytics.usedSearch()
                    binding.progressBar.visibility = View.GONE
                }
                is ViewState.EmptyState -> {
                    analytics.usedSearch()
                    binding.progressBar.visibility = View.GONE
                }
            }
        }

        viewModel.itemEventsLiveData.observe(viewLifecycleOwner) { uiActions ->
            if (uiActions is SearchUiAction.OpenContentType) {
                openContentType(uiActions.contentType)
            } else if (uiActions is SearchUiAction.ItemClicked) {
                binding.root.hideKeyboard()
                when (val item = uiActions.item) {
                    is Podcast -> openPodcast(item)
                    else -> {
                        // If the connection has no controller yet, a click on a non-podcast item
                        // does nothing.
                        mediaBrowserConnection.controller?.let {
                            // The extras tag this playback request with the value SEARCH under the
                            // key tordato.STATISTICS.
                            val extras = Bundle(1).apply { putString("tordato.STATISTICS", "SEARCH") }
                            val transportControls = it.transportControls
                            transportControls?.playFromMediaId(item.mediaID, extras)
                            // Runs only after the play request has been sent, and only when a
                            // controller exists.
                            AppResetUseCase.resetData(true)
                        }
                    }
                }
            }
        }
    }

    private fun openPodcast(podcast: Podcast) {
        val directions = SearchFragmentDirections.toPodcastDetail(podcast)
        findNavController().navigate(directions)
    }

    fun openContentType(contentTypes: Int) {
        val directions = SearchFragmentDirections.toSearchResultsFull(contentTypes)
        findNavController().navigate(directions)
    }

    companion object

    private class ServiceStartObserver(
        private val lifecycle: Lifecycle,
        private val fragment: SearchFragment
    ) : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            // Removing itself first ensures that later activity starts do not call startWhenReady
            // again.
            lifecycle.removeObserver(this)
            fragment.startWhenReady()
        }
    }

    class ConnectionCallback(
        private val fragmentWr: WeakReference<SearchFragment>
    ) : MediaConnection.ConnectionCallback {
        /**
         * Reads the controller's current playback state and metadata so the view model gets a
         * snapshot even before any change events arrive.
         */
        override fun onControllerReady(controller: MediaControllerCompat) {
            fragmentWr.get()?.apply {
                isPlaying = PlaybackStateUtils.isActive(controller.playbackState)
                currentMediaItem = MetadataMapper.toMediaId(controller.metadata)
                pushMediaState()
            }
        }

        override fun onDisconnected() {
            fragmentWr.get()?.apply {
                // On disconnect both cached values are cleared and pushed, so the view model sees
                // nothing playing.
                isPlaying = false
                currentMediaItem = null
                pushMediaState()
            }
        }
    }

    class MediaCallback(
        private val fragmentWr: WeakReference<SearchFragment>
    ) : MediaConnection.MetadataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            fragmentWr.get()?.apply {
                // Each listener method updates one field but pushes both, keeping the other
                // field's last known value.
                currentMediaItem = MetadataMapper.toMediaId(metadata)
                pushMediaState()
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            fragmentWr.get()?.apply {
                isPlaying = PlaybackStateUtils.isActive(state)
                pushMediaState()
            }
        }
    }
}
