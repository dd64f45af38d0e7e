package com.tordato.countryradios.screens.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import com.garlano.android.fragment.runOnViewLifecycle
import com.garlano.android.fragment.viewBindingOf
import com.garlano.gamesapi.model.GameFilterType
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.preference.CountryPreference
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.NavigationDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.CrFragmentHomeBinding
import com.tordato.countryradios.screens.common.tooltips.TooltipBalloons
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeManager
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeResolver
import com.tordato.countryradios.screens.main.MainViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Base class for all Home tab views
 */
abstract class BaseHomeFragment : Fragment() {
    /**
     * The ViewModel for the [MainViewModel]
     */
    private val viewModel by activityViewModels<MainViewModel>()

    /**
     * The ViewModel for the [HomeViewModel]
     */
    val tabsViewModel by viewModels<HomeViewModel> {
        // The factory is read lazily on first use of tabsViewModel, so the abstract isRegionalMode
        // is read only after the subclass is fully built.
        HomeViewModel.HomeViewModelFactory(
            excludeFavoritesAndRecents = isRegionalMode,
            repository = BaseApplication.instance.homeTabsRepository
        )
    }

    /**
     * ViewBinding for this Fragment
     */
    var binding by viewBindingOf<CrFragmentHomeBinding>()

    /**
     * Tabs pager adapter
     */
    private var pagerAdapter: HomeTabsAdapter? = null

    /**
     * Tab selection event received.
     */
    private var pendingDeeplinkSelection: MainViewModel.MainEvent.DeeplinkSelectHomeTab? = null

    /**
     * Tooltip highlight event received.
     */
    private var pendingTooltipAction: MainViewModel.MainEvent.TooltipHighlightHomeTab? = null

    /**
     * Set until a view exists; the first tab selection after that is not saved.
     */
    private var isViewDestroyed = true

    /**
     * Both are lazy, so BaseApplication.instance is only read when analytics or games are first
     * used.
     */
    private val analytics by lazy { BaseApplication.instance.analyticsManager }
    private val gamesRepository by lazy { BaseApplication.instance.gamesRepository }

    /**
     * Name of this screen, used in error reports
     */
    abstract val screenName: String

    /**
     * Whether this screen is "regional" (or not), passed to the [HomeViewModel] factory.
     */
    abstract val isRegionalMode: Boolean

    /**
     * Sets up this fragment's header components like the Toolbar
     */
    private fun setupHeader(): MainActivityDynamicHeader =
        binding.header.apply {
            // Set the "Settings" button click listener
            btnSettings.setOnClickListener { onSettingsClicked(this, it) }

            // Set the "Search" button click listener
            setOnSearchClickListener(::onSearchClicked)

            // Instantiate the ListingTypeManager
            val listingTypeManager = ListingTypeManager(requireActivity().application, analytics)

            // Inject the listing type manager for this fragment
            listingType.setOnListTypeSelected {
                onListingTypeChanged(listingTypeManager, it)
            }

            // Get the initial listing type
            val initialListingType = ListingTypeResolver.getListingType(requireActivity().application)

            // Set the current listing type, without animation
            val isGrid = when (initialListingType) {
                // The when is exhaustive with no else branch, so a new ListingType value fails to
                // compile until it is mapped here.
                ListingType.LIST -> false
                ListingType.GRID -> true
            }
            // This is the initial state, so it is shown without animation.
            listingType.setListType(isGrid, false)
        }

    /**
     * On "Settings" button click
     */
    private fun onSettingsClicked(header: MainActivityDynamicHeader, @Suppress("UNUSED_PARAMETER") ignored: View) {
        // Reset the games repository
        gamesRepository.reset()

        // Navigate to the preferences Fragment
        val direction = NavigationDirections.actionGlobalToPreferences()
        Navigation.findNavController(header).navigate(direction)
    }

    /**
     * On "Search" button click
     */
    private fun onSearchClicked(@Suppress("UNUSED_PARAMETER") ignored: View) {
        // Notify the MainViewModel of the search bar click
        viewModel.onSearchBarClicked()
    }

    /**
     * On ListingType changed.
     *
     * @param listingTypeManager manager of the current fragment.
     * @param isGrid whether the user picked the Grid view (or not).
     */
    private fun onListingTypeChanged(listingTypeManager: ListingTypeManager, isGrid: Boolean) {
        // Apply the picked listing type
        listingTypeManager.applyListingType(isGrid)
    }

    /**
     * Sets up the tabs pager
     */
    fun setupPager() {
        // Create the pager adapter with the children fragment manager
        val adapter = HomeTabsAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        // Every later use reads pagerAdapter through ?. or ?: return, so callbacks that arrive
        // after the view is gone do nothing.
        pagerAdapter = adapter.apply {
            // Clear the reference when the view is destroyed
            runOnViewLifecycle { pagerAdapter = null }
        }

        // Set the adapter for this pager
        binding.pager.adapter = adapter

        // With autoRefresh set to true, the mediator rebuilds the tabs whenever the adapter data
        // changes, so updateTabs re-binds every title.
        val mediator = TabLayoutMediator(binding.tabLayout, binding.pager, true, ::bindTabTitle)
        mediator.attach()
    }

    /**
     * Binds the Tab layout title
     * @param tab the Tab to bind the title to
     * @param position the position in the adapter to get the title from
     */
    private fun bindTabTitle(tab: TabLayout.Tab, position: Int) {
        // If the adapter was already cleared, the tab gets an empty title rather than failing.
        tab.text = pagerAdapter?.getPageTitle(position) ?: ""
    }

    /**
     * Observes the viewmodels LiveData
     */
    fun observeViewModels() {
        // Observe the items state loading state
        tabsViewModel.run {
            // Observing with viewLifecycleOwner drops the observer when the view is destroyed. A
            // recreated view receives the latest state again.
            state.observe(viewLifecycleOwner) { state ->
                when (state) {
                    ViewState.LoadingState -> {
                        binding.run {
                            titleText.visibility = View.GONE
                            divider.visibility = View.VISIBLE
                            progressBar.visibility = View.VISIBLE
                            // INVISIBLE rather than GONE keeps the pager laid out while loading.
                            contentContainer.visibility = View.INVISIBLE
                        }
                    }
                    is ViewState.EmptyState -> {
                        binding.run {
                            progressBar.visibility = View.GONE
                            divider.visibility = View.VISIBLE
                            titleText.run {
                                text = getString(R.string.states_d)
                                visibility = View.VISIBLE
                            }
                        }

                        // The screen name is wrapped around the cause so reports show which home
                        // screen failed.
                        val crashlyticsError =
                            RuntimeException("Unexpected error loading tabs ($screenName)", state.error)
                        FirebaseCrashlytics.getInstance().recordException(crashlyticsError)
                    }
                    is ViewState.LoadedState -> {
                        // Tabs of another country than the one chosen since (in the settings)
                        // are loaded again for it.
                        if (state.data.countryCode != CountryPreference.countryCode) {
                            loadHomeTabs(true)
                            return@observe
                        }
                        // Tabs are updated before any selection, so the indices below refer to the
                        // new tab list.
                        pagerAdapter?.updateTabs(state.data.tabs)

                        // A pending deeplink takes precedence. While one exists, neither the saved
                        // tab nor the tooltip is applied on this load.
                        if (pendingDeeplinkSelection == null) {
                            restoreSelectedTab()
                            applyPendingTooltipAction()
                        } else {
                            applyPendingDeeplinkSelection()
                        }

                        binding.run {
                            titleText.visibility = View.GONE
                            divider.visibility = View.GONE
                            progressBar.visibility = View.GONE
                            contentContainer.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        // Observe viewmodel events
        viewModel.eventsLive.observe(viewLifecycleOwner) { event ->
            when (event) {
                // Ignore these events
                MainViewModel.MainEvent.ClickedSearchBar, is MainViewModel.MainEvent.ClickedItem -> Unit
                // Select a tab based on the tab key
                is MainViewModel.MainEvent.DeeplinkSelectHomeTab -> {
                    // The event is stored first. If the adapter is missing or empty now, the next
                    // LoadedState applies it.
                    pendingDeeplinkSelection = event
                    applyPendingDeeplinkSelection()
                }
                // Handle pending tooltip action
                is MainViewModel.MainEvent.TooltipHighlightHomeTab -> {
                    // The action is stored so the next LoadedState without a pending deeplink
                    // tries it again.
                    pendingTooltipAction = event
                    applyPendingTooltipAction()
                }
            }
        }
    }

    /**
     * Registers a listener on tab selection
     */
    fun registerTabListener() {
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Save the selected tab, except for the first selection after the view was created
                if (tab != null && !isViewDestroyed) {
                    val tabKey = pagerAdapter?.getTabType(tab.position)
                    // Positions with no tab type from the adapter are not saved.
                    tabKey?.let { saveTab(tabKey, tab.text) }
                    return
                }

                // This is also reached when tab is null, which likewise ends the skip.
                isViewDestroyed = false
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
            override fun onTabReselected(tab: TabLayout.Tab?) = Unit
        })
    }

    /**
     * Restores the last selected tab
     */
    fun restoreSelectedTab() {
        // Nothing is restored once the view is gone.
        val adapter = pagerAdapter ?: return

        // Get the preference for the saved tab
        val key = PreferenceHelper.getStringPreference(
            requireActivity().application,
            R.string.pref_key_saved_home_tab,
            null
        )

        // Get the index from the saved tab, or the first non-pinned one
        val selectedTabIndex = if (key != null) {
            // A key that is no longer present, or any out-of-range result, falls outside 0 until
            // itemCount below and resolves to tab 0.
            adapter.indexOfTabType(key) // use the saved tab key
        } else {
            adapter.indexOfFirstNonPinnedTab() // select first non-pinned tab
        }

        // Select the tab if it's within the adapter bounds, else select the first one
        val index = when (selectedTabIndex) {
            in 0 until adapter.itemCount -> selectedTabIndex
            else -> 0
        }

        // Set the current item if the pager index is different
        if (index != binding.pager.currentItem) {
            // The restored tab is jumped to without a scroll animation.
            binding.pager.setCurrentItem(index, false)
        }
    }

    /**
     * Shows a tooltip on the tab highlighted by the given action
     */
    fun handleTooltipAction(action: MainViewModel.MainEvent.TooltipHighlightHomeTab) {
        // Check if data can be used - ensure data is there
        val adapter = pagerAdapter ?: return
        // Precedence is tabKey, then tabName (substring, case-insensitive), then tabPosition. Only
        // the first non-null field is used.
        val highlightType = action.type

        // The first non-null parameter is used to find the desired tab index.
        val targetTabIndex = when {
            // First check type by [tabKey]
            highlightType.tabKey != null -> {
                // Trying to see if that type exists (e.g. "NEAR_ME")
                adapter.indexOfFirst { it.key.equals(highlightType.tabKey, ignoreCase = true) }
            }
            // Then check type by [tabName]
            highlightType.tabName != null -> {
                // Trying to see if that name is contained in the tab name (e.g. "Near Me")
                adapter.indexOfFirst { it.title.contains(highlightType.tabName, ignoreCase = true) }
            }
            // Then the [tabPosition]
            highlightType.tabPosition != null -> {
                // The position is used unchecked. getTabAt returns null when it is out of range,
                // and the null check below then skips the tooltip.
                highlightType.tabPosition
            }
            // Otherwise ignore the action
            else -> {
                // This returns from handleTooltipAction, so an action with no target does nothing.
                return
            }
        }

        // Only use the index if a tab was found, else ignore the action
        if (targetTabIndex != -1) {
            val tab = binding.tabLayout.getTabAt(targetTabIndex)

            // Ignore the tooltip request if the resolved tab is already selected
            if (tab != null && binding.pager.currentItem != targetTabIndex) {
                val tooltipMessage = action.message
                val preferenceName = action.preferenceName

                // No tooltip is shown for a tab that is already selected, or one that was not
                // found. Dismissing the tooltip scrolls to the highlighted tab.
                TooltipBalloons.showTooltipForFragment(
                    fragment = this@BaseHomeFragment,
                    message = tooltipMessage,
                    iconRes = R.drawable.appgen_ic_main_selector,
                    target = tab.view,
                    preferenceName = preferenceName,
                    onAnchorTap = {
                        // Select the highlighted tab
                        binding.pager.setCurrentItem(targetTabIndex)
                    }
                )
            }
        }
    }

    /**
     * Saves the current tab
     * @param tabKey the current tab key
     * @param tabDisplayText the tab text to display
     */
    fun saveTab(tabKey: String, tabDisplayText: CharSequence?) {
        // Get the context
        val appContext = requireContext()

        // Save the tab key as preference
        PreferenceHelper.setStringPreference(appContext, R.string.pref_key_saved_home_tab, tabKey)

        // Set the tab name to the analytics manager
        tabDisplayText?.let {
            // The tab name is always set. The click is tracked only while the session count is 0
            // or 1.
            analytics.clickedNationalsTab(tabDisplayText)

            // Only while the session count is at most 1
            if (BaseApplication.instance.appUsageTrackerModule.sessionCount <= 1) {
                // Track user interaction for tab click analytics
                analytics.firstSessionAnyClick(Analytics.ClickLocation.RadioHomeTabLocation(tabDisplayText.toString()))
            }
        }

        // Both top-station keys share one filter. Any other key, including custom tabs, maps to
        // CUSTOM.
        val filterType = when (tabKey) {
            "NEAR_ME" -> GameFilterType.NEAR_ME
            "RECENTS" -> GameFilterType.RECENTS
            "FAVORITES" -> GameFilterType.FAVORITES
            "COUNTRY_TOP", "REGIONAL_APP_COUNTRY_TOP" -> GameFilterType.TOP_STATIONS
            else -> GameFilterType.CUSTOM
        }

        // Notify the games repository the filter type has been updated
        gamesRepository.setFilterType(filterType)
    }

    /**
     * Applies the pending deeplink selection (if any)
     */
    fun applyPendingDeeplinkSelection() {
        // Check for data availability
        val pendingSelection = pendingDeeplinkSelection ?: return
        val adapter = pagerAdapter ?: return
        // Returning here keeps the selection pending until tabs exist.
        if (adapter.itemCount <= 0) {
            return
        }

        val tabKey = pendingSelection.tabKey
        // A deeplink without a key targets REGIONAL_APP_COUNTRY_TOP, else COUNTRY_TOP. If neither
        // exists, nothing is selected, but the pending selection is still cleared.
        val selectedTabIndex = if (tabKey == null) {
            // Select the Regional App Country TOP if any is available
            adapter.indexOfTabType("REGIONAL_APP_COUNTRY_TOP")
                .takeIf { it != -1 } // or Country TOP if none
                ?: adapter.indexOfTabType("COUNTRY_TOP")
        } else {
            // Select the tab by the specified tab key
            adapter.indexOfTabType(tabKey)
        }

        // Select the tab if it was found
        if (selectedTabIndex != -1) {
            // This scrolls with animation, unlike restoreSelectedTab.
            binding.pager.setCurrentItem(selectedTabIndex)
        }

        // Reset the pending deeplink selection
        pendingDeeplinkSelection = null
    }

    /**
     * Applies the pending tooltip action (if any)
     */
    fun applyPendingTooltipAction() {
        val pendingAction = pendingTooltipAction ?: return
        handleTooltipAction(pendingAction)
    }

    /**
     * See the androidX [Fragment] lifecycle documentation
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * See the androidX [Fragment] lifecycle documentation
     */
    override fun onDestroyView() {
        // This re-arms the skip, so the first tab selection on the next view is not saved.
        isViewDestroyed = true
        super.onDestroyView()
    }

    /**
     * See the androidX [Fragment] lifecycle documentation
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup the header first
        setupHeader()

        // Setup the pager before observing stuff
        setupPager()

        // Register the tab selection listener
        registerTabListener()

        // Observe view model liveData(s)
        observeViewModels()
    }
}
