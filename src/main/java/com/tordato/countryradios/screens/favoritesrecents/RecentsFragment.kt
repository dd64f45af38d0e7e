/*
 * Shows a list of media items from a view model shared with the parent fragment, rendering
 * loading, loaded and empty states as they arrive from recentsData. A second stream, toggleData,
 * records whether playback is on and the current playable so the adapter can highlight the
 * matching row, and a third, eventData, triggers a layout refresh or a reload. Clicking an item
 * opens its details through the activity-scoped MainViewModel. Selecting an item offers a snackbar
 * to add it to the favorites. setupAdapter runs before any observer is registered, because every
 * observer touches the lateinit adapter.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.SnackbarUtils
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.screens.common.ScreenEvent
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel
import kotlinx.coroutines.launch

class RecentsFragment : Fragment() {

    private lateinit var adapter: TabItemAdapter
    private lateinit var listTitle: TextView
    private lateinit var resultsShortList: RecyclerView
    private lateinit var emptyMessage: TextView
    private lateinit var pbLoading: ProgressBar

    /**
     * Together with sessionMapping, caches the latest toggleData values so renderState can reapply
     * the highlight after each setItems call replaces the list.
     */
    private var isCompact: Boolean = false
    private var sessionMapping: MediaSessionMapping? = null

    lateinit var analytics: Analytics

    private val mainViewModel: MainViewModel by activityViewModels()

    // Shared with the parent fragment that hosts the favorites and recents lists
    private val recentsViewModel: FavoritesRecentsViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Receives adapter callbacks: selection goes to playItem, clicks go to openItemDetails, and
     * clearing the selection does nothing.
     */
    private inner class ItemActionListener :
        TabItemAdapter.OnItemClickListener<MediaItem> {
        override fun onItemSelected(item: MediaItem) {
            playItem(item)
        }

        override fun onItemClicked(item: MediaItem) {
            openItemDetails(item)
        }

        override fun onClearSelection() {}

        // The favorite check runs in lifecycleScope, so it is cancelled if the fragment is
        // destroyed. The view can be gone by the time the check returns; view?.let then skips the
        // snackbar.
        private fun playItem(item: MediaItem) {
            lifecycleScope.launch {
                val isFavorite = recentsViewModel.isFavorite(item)
                view?.let {
                    // The snackbar appears only for items that are not already favorites. It stays
                    // for 10 * 1000 = 10000 ms, and its action adds the item to the favorites.
                    if (!isFavorite) {
                        SnackbarUtils.showSnackbar(it,
                            getString(R.string.item_added_to_recents),
                            10 * 1000,
                            getString(R.string.cta_add_to_favs),
                            { lifecycleScope.launch { recentsViewModel.toggleFavorite(item) } })
                    }
                }
            }
        }

        private fun openItemDetails(item: MediaItem) {
            mainViewModel.onItemClicked(item, "RECENTS")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(view) {
            listTitle = findViewById(R.id.list_title)
            resultsShortList = findViewById(R.id.results_short_list)
            emptyMessage = findViewById(R.id.empty_message)
            pbLoading = findViewById(R.id.pb_loading)
        }

        // analytics is lateinit, so reading it before onViewCreated throws.
        analytics = BaseApplication.getInstance().analyticsManager
        listTitle.text = getString(R.string.l_recents_title)

        setupAdapter()

        //----
        // ViewModel setup
        //----
        recentsViewModel.recentsData.observe(viewLifecycleOwner) { viewState ->
            renderState(viewState)
        }

        //----
        // Session setup
        //----
        recentsViewModel.toggleData.observe(viewLifecycleOwner, Observer {
            // The isPlaying flag is stored as isCompact, and the pair is pushed to the adapter
            // right away so the highlight updates without waiting for new items.
            this.isCompact = it.isPlaying
            this.sessionMapping = it.currentPlayable
            adapter.updateSelectedItem(isCompact, sessionMapping)
        })

        //----
        // Events setup
        //----
        recentsViewModel.eventData.observe(viewLifecycleOwner) {
            // Event types not listed here are ignored. A presentation change only reapplies the
            // layout to the current items, while a selectable change reloads the data.
            when (it) {
                is ScreenEvent.ListPresentationTypeChanged -> refreshAdapter()
                is ScreenEvent.UserSelectableChanged -> recentsViewModel.loadRecents()
            }
        }
    }

    private fun setupAdapter() {
        // The listener is attached before refreshAdapter sets the grid mode and refreshes the
        // items.
        adapter = AdapterFactory.bindHomeList(requireContext(), resultsShortList).apply {
            setListener(ItemActionListener())
        }

        refreshAdapter()
    }

    private fun refreshAdapter() {
        // Grid mode is the default when the preference has never been set.
        val isGridViewSetting = PreferenceHelper.getBooleanSetting(requireContext(), R.string.listing_type_grid_key, true)
        adapter.gridMode = isGridViewSetting
        adapter.refreshItems(requireContext())
    }

    private fun renderState(viewState: ViewState<List<MediaItem>>) {
        val context = requireContext()

        // The loading branch leaves the adapter alone, so any earlier items stay in place behind
        // the progress bar until the next state arrives.
        when (viewState) {
            is ViewState.LoadingState -> {
                emptyMessage.visibility = View.GONE
                pbLoading.visibility = View.VISIBLE
            }
            is ViewState.LoadedState -> {
                // A loaded state with zero items shows the same empty message as EmptyState but
                // still passes the empty list to the adapter.
                emptyMessage.visibility = if (viewState.items.isEmpty()) View.VISIBLE else View.GONE
                pbLoading.visibility = View.GONE

                adapter.setItems(context, viewState.items)
                // setItems replaces the rows, so the cached playback highlight must be applied
                // again afterwards or no row would show as current.
                adapter.updateSelectedItem(isCompact, sessionMapping)
            }
            is ViewState.EmptyState -> {
                emptyMessage.visibility = View.VISIBLE
                pbLoading.visibility = View.GONE

                // Clears the rows so that items from an earlier load do not remain under the empty
                // message.
                adapter.setItems(context, emptyList())
                adapter.updateSelectedItem(isCompact, sessionMapping)
            }
        }
    }
}
