/*
 * Shows the full list of one kind of search result, stations or podcasts, chosen by the
 * contentType navigation argument and taken from a SearchViewModel shared across the search nav
 * graph. onViewCreated reads the argument, builds the media connection and sets up the toolbar and
 * list. After a short delay it either starts observing the view model or, for a restored instance,
 * navigates up. The view model's LiveData streams give the adapter its items, playback selection,
 * refresh events and click actions; clicks go to the view model and come back as SearchUiAction
 * values. The grid or list listing type is read from stored settings, changed by the toolbar
 * toggle, and applied again on broadcasts or screen events.
 */
package com.tordato.countryradios.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.garlano.android.fragment.runOnViewLifecycle
import com.garlano.android.fragment.viewBindingOf
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.common.usecases.AppResetUseCase
import com.tordato.countryradios.databinding.CrFragmentSearchResultsFullBinding
import com.tordato.countryradios.screens.common.ScreenEvent
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.listingtype.ListingTypeToggle
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeManager
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeResolver
import com.tordato.countryradios.screens.search.SearchResultsAdapter
import com.tordato.countryradios.screens.search.SearchUiAction
import com.tordato.countryradios.screens.search.SearchViewModel
import com.tordato.countryradios.screens.search.SearchViewModelFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchResultsFullFragment : Fragment() {

    /**
     * Set at the start of onViewCreated; also passed to ListingTypeManager each time the listing
     * type is saved.
     */
    private lateinit var analyticsManager: Analytics
    /**
     * A new connection is built in each onViewCreated and is connected only between onStart and
     * onStop; when its controller is null, clicks on playable items do nothing.
     */
    private lateinit var mediaBrowserConnection: MediaConnection

    /**
     * Shared with every destination in the search nav graph (the search screen's results). The factory runs lazily on
     * first access, so analyticsManager must already be set (in onViewCreated) or the lateinit
     * read throws.
     */
    private val viewModel: SearchViewModel by navGraphViewModels(R.id.search_graph) {
        SearchViewModelFactory(
            SearchRepositoryImpl,
            ContentRepository(LocationUseCase.instance),
            FavoritesUseCase(UserContentRepository(), PodcastRepository, analyticsManager),
            BaseApplication.getInstance().gamesRepository
        )
    }

    /**
     * Nullable so that calls made after the view-lifecycle block clears it are skipped instead of
     * reaching a released adapter.
     */
    private var searchResultsAdapter: SearchResultsAdapter? = null
    /**
     * Must be assigned by setupToolbar before updateGridMode or applyGridMode run, since both call
     * refresh on it.
     */
    private lateinit var listingTypeMenuController: ListingTypeToggle
    /**
     * Holds the isPlaying flag from media events, not the listing type; it is passed as the first
     * argument of every updateSelection call.
     */
    private var gridModeEnabled = false

    /**
     * Last playable reported by media events, kept so a newly set result list can be marked with
     * the current selection.
     */
    private var currentPlayable: MediaSessionMapping? = null

    private var binding by viewBindingOf<CrFragmentSearchResultsFullBinding>()

    /**
     * 1 selects stations and 2 podcasts; the default -1 stays when no arguments are passed, which
     * gives an empty title and an IllegalArgumentException once results load.
     */
    private var contentType = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = CrFragmentSearchResultsFullBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onStart() {
        super.onStart()
        // Paired with disconnect in onStop. The connection is created in onViewCreated, which
        // runs before onStart.
        mediaBrowserConnection.connect()
        BroadcastHelper.registerReceiver(
            requireContext(),
            receiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onStart, so the receiver gets broadcasts and the connection stays open only
        // while the fragment is started.
        BroadcastHelper.unregisterReceiver(requireContext(), receiver)
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analyticsManager = BaseApplication.getInstance().analyticsManager

        arguments?.let {
            contentType = SearchResultsFullFragmentArgs.fromBundle(it).contentType
        }

        mediaBrowserConnection = MediaConnection(requireContext(), MediaService2::class.java)

        lifecycleScope.launch {
            // Observation waits 100 ms, and withCreated then runs the block once the lifecycle is
            // at least CREATED.
            delay(100)

            // A restored instance leaves the screen, a fresh one starts observing the results
            withCreated {
                if (savedInstanceState != null) {
                    findNavController().navigateUp()
                } else {
                    observeViewModel()
                }
            }
        }

        // Toolbar setup must come before updateGridMode, which needs listingTypeMenuController.
        setupToolbar()
        setupResultsList()

        // Brings the menu toggle and the adapter in line with the stored listing type, replacing
        // the gridMode = false set in setupResultsList.
        updateGridMode(isGridMode())
    }

    private fun screenTitle(): String {
        // Only 1 and 2 have titles; any other contentType leaves the toolbar title empty.
        return when (contentType) {
            1 -> getString(R.string.search_results_station)
            2 -> getString(R.string.search_results_podcast)
            else -> ""
        }
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            inflateMenu(R.menu.menu_search)

            setTitle(screenTitle())
            visibility = View.VISIBLE

            // The navigation icon and a tap anywhere on the toolbar both call this lambda, so both
            // navigate up.
            val navigateUp: () -> Unit = {
                findNavController().navigateUp()
            }

            setNavigationIcon(R.drawable.ic_arrow_back_round)
            setNavigationOnClickListener { onNavigationClick(navigateUp, it) }
            setOnClickListener { onToolbarClick(navigateUp, it) }

            val gridItem = menu.findItem(R.id.action_grid)
            val listItem = menu.findItem(R.id.action_list)
            // The toggle gets the list item first, then the grid item; user toggles call
            // onGridModeToggled.
            listingTypeMenuController = ListingTypeToggle(listItem, gridItem)
                .also {
                    it.setListener(::onGridModeToggled)
                }
        }
    }

    private fun setupResultsList() {
        val adapter = AdapterFactory
            .bindSearchList(requireContext(), binding.resultsFullList)

        // The registered block releases the adapter's ads and clears the reference, after which
        // every searchResultsAdapter?. call is skipped.
        runOnViewLifecycle {
            searchResultsAdapter?.releaseAds()
            searchResultsAdapter = null
        }

        searchResultsAdapter = adapter
            .apply {
                // Starts in list mode until updateGridMode in onViewCreated applies the stored
                // type.
                gridMode = false
                listener = (object : SearchResultsAdapter.OnItemActionListener {
                    override fun onItemClicked(index: Int, pos: Int, item: MediaItem) {
                        // Only pos is passed on, and index is dropped; the click returns through
                        // itemEventsLiveData as a SearchUiAction.
                        viewModel.onItemClicked(pos, item)
                    }

                    override fun onFavoriteChanged(item: MediaItem) {
                        viewModel.toggleFavorite(item)
                    }
                })
            }
    }

    /**
     * Registered in onStart for exactly the two actions handled here; any other action falls
     * through the when and is ignored.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> applyGridMode(isGridMode())
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Rows are notified only when the grid-key preference is false; when it is
                    // unset the default true applies, and no refresh happens.
                    if (!PreferenceHelper.getBoolean(context, R.string.listing_type_grid_key, true)) {
                        searchResultsAdapter?.notifyAllChanged()
                    }
                }
            }
        }
    }

    private fun onNavigationClick(navigateBack: () -> Unit, view: View) {
        navigateBack()
    }

    private fun onToolbarClick(navigateBack: () -> Unit, view: View) {
        navigateBack()
    }

    private fun onGridModeToggled(enabled: Boolean) {
        // Unlike applyGridMode, this neither refreshes the menu nor calls refreshItems; it sets
        // the adapter mode and then saves the choice.
        searchResultsAdapter?.let { it.gridMode = enabled }
        persistListingType(enabled)
    }

    private fun updateGridMode(useGrid: Boolean) {
        listingTypeMenuController.refresh(useGrid)
        searchResultsAdapter?.let { it.gridMode = useGrid }
    }

    private fun openPodcast(podcast: Podcast) {
        findNavController().navigate(SearchResultsFullFragmentDirections.actionSearchResultsFullFragmentToPodcastDetailFragment(podcast))
    }

    private fun observeViewModel() {
        val context = requireContext()

        viewModel.searchStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is ViewState.LoadedState -> {
                    // For example, contentType 2 shows it.data.podcasts; any value other than 1 or
                    // 2 throws here.
                    val list = when (contentType) {
                        1 -> it.data.stations
                        2 -> it.data.podcasts
                        else -> throw IllegalArgumentException("Unrecognized search results")
                    }

                    searchResultsAdapter?.apply {
                        setItems(context, list)
                        // Selection is applied again after setItems so the new rows reflect the
                        // last playback state.
                        updateSelection(gridModeEnabled, currentPlayable)
                    }
                }
                is ViewState.EmptyState -> {
                    searchResultsAdapter?.apply {
                        // An empty state clears the rows rather than leaving the previous results
                        // visible.
                        setItems(context, emptyList())
                        updateSelection(gridModeEnabled, currentPlayable)
                    }
                }
                // Loading keeps the rows shown until the new results arrive.
                ViewState.LoadingState -> {}
            }
        }

        viewModel.mediaEventsLiveData.observe(viewLifecycleOwner) {
            gridModeEnabled = it.isPlaying
            currentPlayable = it.currentPlayable

            searchResultsAdapter?.apply {
                updateSelection(gridModeEnabled, currentPlayable)
            }
        }

        viewModel.uiEventsLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is ScreenEvent.UserSelectableChanged -> searchResultsAdapter?.notifyAllChanged()
                is ScreenEvent.ListPresentationTypeChanged -> applyGridMode(isGridMode())
            }
        }

        viewModel.itemEventsLiveData.observe(viewLifecycleOwner) {
            // The !! throws if the LiveData ever emits null.
            handleUiActions(it!!)
        }
    }

    /**
     * Reads the stored listing type on every call; the when has no else branch because it covers
     * both LIST and GRID.
     */
    private fun isGridMode(): Boolean = when (ListingTypeResolver.getListingType(requireActivity().application)) {
        ListingType.LIST -> false
        ListingType.GRID -> true
    }

    private fun applyGridMode(gridMode: Boolean) {
        listingTypeMenuController.refresh(gridMode)
        searchResultsAdapter?.let { it.gridMode = gridMode }

        // Unlike updateGridMode, this also calls refreshItems after switching the mode, so the
        // rows already shown are refreshed.
        searchResultsAdapter?.refreshItems(
            context = requireContext(),
        )
    }


    private fun handleUiActions(it: SearchUiAction) {
        when (it) {
            is SearchUiAction.ItemClicked -> {
                val item = it.item
                // Podcast is tested before MediaObject; items matching neither, and every other
                // SearchUiAction kind, are ignored.
                if (item is Podcast) {
                    openPodcast(item)
                } else if (item is MediaObject) {
                    // With no controller, nothing plays and resetData is not called.
                    mediaBrowserConnection.controller?.let { controller ->
                        Bundle(1).apply {
                            // The extras bundle carries a single entry marking the playback source
                            // as SEARCH.
                            putString("tordato.STATISTICS", "SEARCH")
                        }.let {
                            controller.transportControls?.playFromMediaId(item.mediaID, it)
                        }

                        // Runs whenever a controller exists, even if transportControls is null and
                        // no play request was sent.
                        AppResetUseCase.resetData(true)
                    }
                }
            }
            else -> {
                //do nothing
            }
        }
    }

    private fun persistListingType(isGrid: Boolean) {
        // A new ListingTypeManager is built on each call from the application and the analytics
        // instance.
        ListingTypeManager(requireActivity().application, analyticsManager)
            .applyListingType(isGrid)
    }
}
