/*
 * Shows a recommended media list inside a parent fragment, driven by a FavoritesRecentsViewModel
 * scoped to that parent. onViewCreated binds the views and builds the adapter, then observes three
 * streams: list state drives loading, empty and loaded rendering; toggle data marks the current
 * item; screen events switch grid mode or refresh rows. Selecting an item toggles its favorite
 * status in a coroutine. Clicking an item forwards it to the activity-scoped MainViewModel.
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
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.IdRes
import com.tordato.countryradios.LayoutRes
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.base.ui.SnackbarUtils
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.screens.common.ScreenEvent
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel
import kotlinx.coroutines.launch

class RecommendedFragment : Fragment() {
    /**
     * Scoped to the hosting activity, so clicks reach the activity's shared MainViewModel.
     */
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Scoped to the parent fragment through requireParentFragment, which throws if this fragment
     * has no parent when first accessed.
     */
    private val recommendedViewModel: FavoritesRecentsViewModel by viewModels({ requireParentFragment() })
    private lateinit var listTitle: TextView
    private lateinit var resultsShortList: RecyclerView
    private lateinit var emptyMessage: TextView
    private lateinit var pbLoading: ProgressBar
    /**
     * Holds the last isPlaying value from toggleData and stays false until the first emission.
     */
    private var sortAscending = false
    /**
     * Stays null until toggleData emits; kept with the flag above so renderState can reapply both
     * after replacing items.
     */
    private var sessionMapping: MediaSessionMapping? = null
    private lateinit var adapter: TabItemAdapter
    private lateinit var analytics: Analytics

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragmentRecommended, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listTitle = view.findViewById(IdRes.listTitle)
        resultsShortList = view.findViewById(IdRes.resultsShortList)
        emptyMessage = view.findViewById(IdRes.emptyMessage)
        pbLoading = view.findViewById(IdRes.pbLoading)

        analytics = BaseApplication.getInstance().analyticsManager

        listTitle.text = getString(StringRes.recommendedTitle)

        // Must run before the observers below, because each of them uses the lateinit adapter.
        setupAdapter()

        recommendedViewModel.playablesData.observe(viewLifecycleOwner) { renderState(it) }
        recommendedViewModel.toggleData.observe(viewLifecycleOwner) {
            sortAscending = it.isPlaying
            sessionMapping = it.currentPlayable
            adapter.updateSelectedItem(sortAscending, sessionMapping)
        }
        // Only these two event types act here; any other ScreenEvent is ignored.
        recommendedViewModel.eventData.observe(viewLifecycleOwner) { event ->
            if (event is ScreenEvent.ListPresentationTypeChanged) {
                refreshAdapter()
            } else if (event is ScreenEvent.UserSelectableChanged && !PreferenceHelper.getBoolean(
                    requireContext(),
                    StringRes.listingTypeGridKey,
                    true
                )
            ) {
                // Reached only for UserSelectableChanged when the grid preference is false; an
                // unset preference counts as true, so by default nothing is refreshed.
                adapter.refreshItems(requireContext())
            }
        }
    }

    /**
     * States other than these three leave the views unchanged.
     */
    private fun renderState(state: ViewState<List<MediaItem>>) {
        val context = requireContext()

        if (state is ViewState.LoadingState) {
            emptyMessage.visibility = View.GONE
            pbLoading.visibility = View.VISIBLE
        } else if (state is ViewState.LoadedState) {
            val items = state.items
            // A loaded but empty list also shows the empty message: zero items gives VISIBLE.
            emptyMessage.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE
            pbLoading.visibility = View.GONE
            adapter.setItems(context, items)
            // Reapplies the stored flag and mapping to the new rows so the current item stays
            // marked after a reload.
            adapter.updateSelectedItem(sortAscending, sessionMapping)
        } else if (state is ViewState.EmptyState<*>) {
            emptyMessage.visibility = View.VISIBLE
            pbLoading.visibility = View.GONE
            adapter.setItems(context, emptyList())
            adapter.updateSelectedItem(sortAscending, sessionMapping)
        }
    }

    private fun setupAdapter() {
        adapter = AdapterFactory.bindHomeList(requireContext(), resultsShortList)
        adapter.setListener(ItemListener())

        refreshAdapter()
    }

    /**
     * The grid preference defaults to true, so grid mode is on until the user stores false.
     */
    private fun refreshAdapter() {
        val userSelectable =
            PreferenceHelper.getBoolean(requireContext(), StringRes.listingTypeGridKey, true)
        adapter.gridMode = userSelectable
        adapter.refreshItems(requireContext())
    }

    private inner class ItemListener : TabItemAdapter.OnItemClickListener<MediaItem> {
        override fun onItemSelected(item: MediaItem) {
            toggleFavorite(item)
        }

        override fun onItemClicked(item: MediaItem) {
            onItemMenu(item)
        }

        override fun onClearSelection() {}

        private fun toggleFavorite(item: MediaItem) {
            // The coroutine is bound to the fragment lifecycle; the view check below skips the
            // snackbar if the view is already gone.
            lifecycleScope.launch {
                val isFavorite = recommendedViewModel.toggleFavorite(item)
                val rootView = view ?: return@launch

                // The snackbar action toggles the item again
                if (!isFavorite) {
                    // The snackbar is shown only when the toggle leaves the item not favorite,
                    // i.e. after a removal.
                    SnackbarUtils.showSnackbar(
                        rootView,
                        getString(StringRes.snackbarMessage),
                        10000,
                        getString(StringRes.snackbarAction),
                        { toggleFavorite(item) }
                    )
                }
            }
        }

        private fun onItemMenu(item: MediaItem) {
            // Passes null as the second argument.
            mainViewModel.onItemClicked(item, null)
        }
    }
}
