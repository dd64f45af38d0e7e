/*
 * Shows the region list screen: a header with settings and search buttons, and a RecyclerView fed
 * by a RegionsViewModel shared across the regions_graph navigation graph. Observing the view model
 * needs both an activity that has reached onStart and an existing view, so loadDataWhenReady is
 * called from an onStart observer registered in onAttach and again from onViewCreated. The
 * dataRequested flag lets only one of these calls subscribe for each view. LiveData states switch
 * between progress bar, list and empty text. Tapping a region navigates to the region detail
 * destination with the region's id and name.
 */
package com.tordato.countryradios.screens.regions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlano.android.fragment.runOnViewLifecycle
import com.garlano.android.fragment.viewBindingOf
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.model.TagWithStationsCount
import com.garlano.ituner.usecases.location.LocationUseCase
import com.tordato.countryradios.NavigationDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.CrFragmentRegionsListBinding
import com.tordato.countryradios.screens.main.MainViewModel

class RegionsListFragment : Fragment() {
    /**
     * Set once observation starts for the current view; reset only by the block handed to
     * runOnViewLifecycle, which is what lets a later view subscribe again.
     */
    private var dataRequested = false

    /**
     * Both are fetched from the application singleton on first use, not at construction.
     */
    private val analytics: Analytics by lazy { BaseApplication.getInstance().analyticsManager }
    private val gamesRepository: GamesRepository by lazy { BaseApplication.getInstance().gamesRepository }
    
    private var binding: CrFragmentRegionsListBinding by viewBindingOf()
    /**
     * Scoped to the regions_graph back stack entry, so other destinations in that graph share the
     * same instance and loaded data.
     */
    private val viewModel: RegionsViewModel by navGraphViewModels(R.id.regions_graph) {
        RegionsViewModel.Factory(ContentRepository(LocationUseCase.instance))
    }

    /**
     * Nullable because it is cleared through runOnViewLifecycle; callers use ?. so updates
     * arriving without an adapter are skipped.
     */
    private var regionsAdapter: RegionsAdapter? = null

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // Recycler view
        regionsAdapter =
            RegionsAdapter().apply {
                this@RegionsListFragment.runOnViewLifecycle { regionsAdapter = null }
                itemClickListener =
                    object : RegionsAdapter.OnRegionClickListener {
                        override fun onRegionClick(
                            region: TagWithStationsCount,
                            position: Int,
                        ) {
                            val navController = findNavController()
                            // Only navigate while this list is the current destination; a second
                            // quick tap, arriving after the first navigation has already changed
                            // the destination, is ignored rather than firing the action from the
                            // wrong place.
                            if (navController.currentDestination?.id == R.id.fragment_regions) {
                                val appInstance = BaseApplication.getInstance()
                                // A session count of 0 or 1 means this tap is logged as a
                                // first-session click.
                                if (appInstance.appUsageTrackerModule.sessionCount <= 1) {
                                    appInstance.analyticsManager.firstSessionAnyClick(Analytics.ClickLocation.RadioRegionListDetailLocation)
                                }
                                navController.navigate(
                                    RegionsListFragmentDirections.actionToRegionDetail(
                                        region.id,
                                        region.name,
                                    )
                                )
                            }
                        }
                    }
            }

        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = regionsAdapter
        // Declares that adapter content changes do not alter the RecyclerView's own size.
        binding.recyclerView.setHasFixedSize(true)
    }

    /**
     * Settings first notifies gamesRepository and then opens preferences; search is delegated to
     * the activity-scoped MainViewModel; the listing-type control is hidden on this screen.
     */
    private fun setupHeader(): MainActivityDynamicHeader = binding.header.apply {
        btnSettings.setOnClickListener {
            gamesRepository.onSettingsClicked()
            findNavController().navigate(NavigationDirections.actionGlobalToPreferences())
        }
        // Search
        setOnSearchClickListener {
            mainViewModel.onSearchBarClicked()
        }
        // hide listing type
        listingType.visibility = View.GONE
    }

    /**
     * Activity-scoped, so search clicks reach the same MainViewModel that other screens of the
     * activity use.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner ties the subscription to the current view, so a
        // recreated view needs a fresh call, which dataRequested permits.
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            if (state is ViewState.LoadingState) {
                // loading data
                binding.progressBar.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
                // INVISIBLE rather than GONE keeps the empty text's layout space while hidden.
                binding.emptyText.visibility = View.INVISIBLE
            } else if (state is ViewState.LoadedState) {
                // done loading
                binding.progressBar.visibility = View.INVISIBLE
                binding.recyclerView.visibility = View.VISIBLE
                binding.emptyText.visibility = View.INVISIBLE

                // Null entries are dropped before the list replaces the adapter's contents.
                regionsAdapter?.setItems(state.data.filterNotNull())
            } else if (state is ViewState.EmptyState) {
                // no data
                binding.progressBar.visibility = View.INVISIBLE
                binding.recyclerView.visibility = View.GONE
                binding.emptyText.visibility = View.VISIBLE
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Observe the activity lifecycle until it has started
        val lifecycle = requireActivity().lifecycle
        // The observer removes itself on the first onStart, so it fires once per attach; if the
        // activity is already started, adding it delivers onStart immediately, when the view is
        // still null and the call does nothing.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                loadDataWhenReady()
            }
        })
    }

    private fun loadDataWhenReady() {
        // Any activity that has reached onStart is at least CREATED, so from the onStart path this
        // check always passes and the view and flag checks decide.
        val initComplete = requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
        if (initComplete && view != null && !dataRequested) {
            // Activity has been created, the view has been created and we haven't requested data yet
            observeViewModel()
            dataRequested = true
            runOnViewLifecycle {
                dataRequested = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Stored through the viewBindingOf delegate so later setup and observers reach the views
        // through binding.
        binding = CrFragmentRegionsListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //region header
        setupHeader()
        //endregion

        setupRecyclerView()

        // Covers the case where the activity was already started before this view existed.
        loadDataWhenReady()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, including returns from the detail screen.
        analytics.viewedRegionList()
    }
}
