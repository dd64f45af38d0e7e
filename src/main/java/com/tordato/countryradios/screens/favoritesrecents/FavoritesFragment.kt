/*
 * Shows the user's favorite media items in a list or grid, using a view model shared with the
 * parent fragment. onViewCreated binds the views and builds the adapter, then observes three
 * streams: the list state, which renderState draws; playback info, which marks the current item;
 * and screen events, which either re-apply the layout setting or reload favorites. The playback
 * info is cached in two fields so that every newly rendered list can have its selection reapplied.
 * Item clicks go to the activity-wide view model, while the select action toggles the item's
 * favorite status.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.SnackbarUtils
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.screens.common.ScreenEvent
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel
import kotlinx.coroutines.launch

class FavoritesFragment : Fragment() {

    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * The owner is the parent fragment, so this fragment shares one FavoritesRecentsViewModel
     * instance with its parent. requireParentFragment throws if this fragment is not hosted inside
     * another fragment.
     */
    private val favoritesViewModel by viewModels<FavoritesRecentsViewModel>(
        ownerProducer = { requireParentFragment() }
    )

    private lateinit var listTitle: TextView
    private lateinit var editFavorites: Button
    private lateinit var resultsShortList: RecyclerView
    private lateinit var adapter: TabItemAdapter
    private lateinit var emptyMessage: TextView
    private lateinit var pbLoading: ProgressBar
    /**
     * The latest playback state from toggleData is kept here so that renderState can reapply it
     * after replacing the adapter's items.
     */
    private var selectionMode = false
    private var sessionMapping: MediaSessionMapping? = null
    private lateinit var analytics: Analytics

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_favorites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analytics = BaseApplication.getInstance().analyticsManager
        listTitle = view.findViewById(R.id.list_title)
        editFavorites = view.findViewById(R.id.edit_favorites)
        emptyMessage = view.findViewById(R.id.empty_message)
        pbLoading = view.findViewById(R.id.pb_loading)
        listTitle.text = getString(R.string.favorites_list_title)
        // This must run before the observers are registered, because their callbacks use the
        // lateinit adapter.
        setupResultsList()

        editFavorites.setOnClickListener {
            findNavController().navigate(CrNavGraphMainDirections.actionGlobalToReorderFavorites())
        }

        // The observers are bound to viewLifecycleOwner, so they stop delivering once the view is
        // destroyed and are registered again when the view is recreated.
        favoritesViewModel.favoritesData.observe(viewLifecycleOwner) { renderState(it) }
        favoritesViewModel.toggleData.observe(viewLifecycleOwner) {
            selectionMode = it.isPlaying
            sessionMapping = it.currentPlayable
            adapter.updateSelectedItem(selectionMode, sessionMapping)
        }
        favoritesViewModel.eventData.observe(viewLifecycleOwner) {
            // Only these two event types are handled, and any other ScreenEvent is ignored.
            when (it) {
                is ScreenEvent.ListPresentationTypeChanged -> refreshAdapter()
                is ScreenEvent.UserSelectableChanged -> favoritesViewModel.loadFavorites()
            }
        }
    }

    private fun setupResultsList() {
        // requireView succeeds here only because this method is called from onViewCreated, after
        // onCreateView has returned the inflated layout.
        resultsShortList = requireView().findViewById(R.id.results_short_list)
        adapter = AdapterFactory.bindHomeList(requireContext(), resultsShortList)
        adapter.setListener(FavoritesItemListener())
        refreshAdapter()
    }

    private fun refreshAdapter() {
        // When no value has been stored for this setting, the default of true selects grid mode.
        val isGrid = PreferenceHelper.getBooleanSetting(requireContext(), R.string.listing_type_grid_key, true)
        adapter.gridMode = isGrid
        adapter.refreshItems(requireContext())
    }

    private fun renderState(state: ViewState<List<MediaItem>>) {
        val context = requireContext()
        when (state) {
            is ViewState.LoadingState -> {
                editFavorites.visibility = View.GONE
                emptyMessage.visibility = View.GONE
                pbLoading.visibility = View.VISIBLE
            }
            is ViewState.LoadedState -> {
                // A loaded but empty list gives the same visibility as EmptyState: the edit button
                // is hidden and the empty message is shown.
                editFavorites.visibility = if (state.items.isEmpty()) View.GONE else View.VISIBLE
                emptyMessage.visibility = if (state.items.isEmpty()) View.VISIBLE else View.GONE
                pbLoading.visibility = View.GONE
                adapter.setItems(context, state.items)
                // The cached playback selection is reapplied to the new items, so the currently
                // playing entry stays marked after a reload.
                adapter.updateSelectedItem(selectionMode, sessionMapping)
            }
            is ViewState.EmptyState -> {
                editFavorites.visibility = View.GONE
                emptyMessage.visibility = View.VISIBLE
                pbLoading.visibility = View.GONE
                adapter.setItems(context, emptyList())
                adapter.updateSelectedItem(selectionMode, sessionMapping)
            }
        }
    }

    private inner class FavoritesItemListener : TabItemAdapter.OnItemClickListener<MediaItem> {

        override fun onClearSelection() {
            // Clearing the selection opens the same reorder screen as the edit button.
            findNavController().navigate(CrNavGraphMainDirections.actionGlobalToReorderFavorites())
        }

        override fun onItemSelected(item: MediaItem) {
            lifecycleScope.launch {
                // toggleFavorite suspends inside lifecycleScope. A false result leads to the
                // snackbar below, whose action toggles the same item again.
                val isFavorite = favoritesViewModel.toggleFavorite(item)
                // The view can be null if it was destroyed while the toggle was suspended, and in
                // that case no snackbar is shown.
                val view = view ?: return@launch
                if (!isFavorite) {
                    // The snackbar action runs the same selection again
                    SnackbarUtils.showSnackbar(
                        view,
                        getString(R.string.favorites_snackbar_message),
                        10000,
                        getString(R.string.favorites_snackbar_action),
                        { onItemSelected(item) })
                }
            }
        }

        override fun onItemClicked(item: MediaItem) {
            // The item is handed to the activity-scoped view model along with a fixed source tag
            // for this screen.
            mainViewModel.onItemClicked(item, "FAVORITES")
        }
    }
}
