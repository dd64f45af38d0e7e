/*
 * Shows the podcasts list: it inflates the layout, wires the header's settings, search and
 * grid/list toggle, and feeds a TabItemAdapter from PodcastsViewModel state. Observation of that
 * state starts in loadContent, which is reached from both onViewCreated and a one-shot activity
 * onStart observer; the isDataRequested flag keeps it to a single registration. While the fragment
 * is started, broadcasts about selection and presentation changes refresh the adapter. Billing
 * purchase results trigger a view-model refresh. Item clicks go to MainViewModel and favorite
 * toggles go to FavoritesUseCase.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.findNavController
import androidx.navigation.navGraphViewModels
import com.garlano.android.fragment.runOnViewLifecycle
import com.garlano.android.fragment.viewBindingOf
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.NavigationDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.databinding.CrFragmentPodcastsBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeManager
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeResolver
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel

class PodcastsFragment : Fragment() {

    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Scoped to the nav_dashboard navigation graph, so the same instance and its loaded state are
     * shared for as long as that graph is on the back stack; the factory supplies
     * PodcastRepository.
     */
    private val podcastsViewModel: PodcastsViewModel by navGraphViewModels(R.id.nav_dashboard) {
        PodcastsViewModel.PodcastsViewModelFactory(PodcastRepository)
    }

    private var binding: CrFragmentPodcastsBinding by viewBindingOf()

    private val analytics: Analytics by lazy { BaseApplication.getInstance().analyticsManager }
    private val gamesRepository: GamesRepository by lazy { BaseApplication.getInstance().gamesRepository }
    private val billing: BillingManager by lazy { BaseApplication.getInstance().billingModule }

    /**
     * loadContent can run twice for one view (from onViewCreated and from the activity onStart
     * observer), so this flag stops a second observer being registered on the same state.
     */
    private var isDataRequested = false

    private val userContentUseCase: FavoritesUseCase by lazy {
        FavoritesUseCase(UserContentRepository(), PodcastRepository, analytics)
    }
    private var adapter: TabItemAdapter? = null

    /**
     * The refresh is posted to the main looper so it runs on the main thread whatever thread
     * delivers the billing callback.
     */
    private val billingListener: BillingManager.BillingListener =
        object : BillingManager.BillingListener {
            override fun onPurchaseResult(purchase: BillingPurchase?, result: Boolean) {
                Handler(Looper.getMainLooper()).post { podcastsViewModel.refresh() }
            }
        }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without an action are ignored.
            val action = intent.action ?: return
            // A selection update refreshes items only when the grid preference is false, that is
            // in list mode; the preference defaults to true, so an unset value counts as grid. A
            // presentation-type change re-reads the grid mode and refreshes in both modes.
            when (action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    if (!PreferenceHelper.getBoolean(requireContext(), R.string.listing_type_grid_key, true)) {
                        adapter?.refreshItems()
                    }
                }

                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> refreshAdapterSettings()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentPodcastsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so broadcasts and billing results are handled
        // only while the fragment is started; the two calls must stay paired to avoid duplicate or
        // leaked registrations.
        BroadcastHelper.registerReceiver(
            requireContext(),
            receiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        billing.addListener(billingListener)
    }

    override fun onStop() {
        super.onStop()
        BroadcastHelper.unregisterReceiver(requireContext(), receiver)
        billing.removeListener(billingListener)
    }

    /**
     * Order matters: the adapter must exist before loadContent, because the Loaded branch in
     * observeState dereferences it with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupHeader()
        setupAdapter()
        loadContent()
    }

    private fun setupAdapter() {
        adapter = AdapterFactory.bindHomeList(requireContext(), binding.rvPodcasts).apply {
            setListener(object : TabItemAdapter.OnItemClickListener<MediaItem> {
                override fun onItemClicked(item: MediaItem) {
                    // Items from this list must be Podcast instances; any other MediaItem would
                    // fail this cast.
                    onPodcastClick(item as Podcast)
                }

                override fun onItemSelected(item: MediaItem) {
                    onFavoriteClick(item as Podcast)
                }

                override fun onClearSelection() {
                }

                private fun onFavoriteClick(item: Podcast) {
                    userContentUseCase.toggleFavorite(item)
                }

                private fun onPodcastClick(item: Podcast) {
                    trackPodcastOpen(item)
                    mainViewModel.onItemClicked(item, null)
                }
            })
        }
        // The list is marked fixed-size and keeps up to 30 off-screen item views cached.
        binding.rvPodcasts.apply {
            setHasFixedSize(true)
            setItemViewCacheSize(30)
        }
        // Applies the stored grid/list preference before any data arrives.
        refreshAdapterSettings()

        runOnViewLifecycle {
            // The block given to runOnViewLifecycle releases the adapter's ads and drops the
            // reference, tying the adapter to the current view.
            adapter?.releaseAds()
            adapter = null
        }
    }

    private fun setupHeader(): MainActivityDynamicHeader {

        val header = binding.header

        header.btnSettings.setOnClickListener {

            // The games repository is refreshed before navigating to the preferences screen.
            gamesRepository.refresh()

            val direction = NavigationDirections.actionGlobalToPreferences()
            header.findNavController().navigate(direction)

        }

        header.setOnSearchClickListener { mainViewModel.onSearchBarClicked() }

        ListingTypeManager(requireActivity().application, analytics).let { changeListing ->

            header.listingType.setOnListTypeSelected { gridMode ->
                changeListing.applyListingType(gridMode)
            }

            // The when statement is exhaustive over ListingType, so adding a new value breaks
            // compilation here until it is mapped.
            val isGrid = when (
                ListingTypeResolver.getListingType(requireActivity().application)
            ) {
                ListingType.GRID -> true
                ListingType.LIST -> false
            }

            header.listingType.setListType(isGrid, false)
        }

        return header
    }

    private fun observeState() {
        // The observer is bound to viewLifecycleOwner, so updates stop with the view rather than
        // the fragment.
        podcastsViewModel.state.observe(viewLifecycleOwner) { state ->

            val context = requireContext()

            when (state) {

                PodcastsViewModel.PodcastsState.Loading -> {
                    binding.progressBar.visibility = View.VISIBLE
                    // INVISIBLE hides the message but keeps its layout space while loading, and
                    // the list is cleared so old rows do not show under the spinner.
                    binding.textView.visibility = View.INVISIBLE
                    adapter?.setItems(context, emptyList())
                }

                is PodcastsViewModel.PodcastsState.Loaded -> {

                    binding.progressBar.visibility = View.GONE

                    val textView = binding.textView
                    val adapter = this@PodcastsFragment.adapter!!

                    when {
                        // An empty result shows the no-favorites message in the shared text view
                        // instead of an empty list.
                        state.items.isEmpty() -> {
                            adapter.setItems(context, emptyList())
                            textView.text = getString(R.string.toast_no_favorites_found)
                            textView.visibility = View.VISIBLE
                        }

                        else -> {
                            adapter.setItems(context, state.items)
                            textView.visibility = View.GONE
                        }
                    }
                }

                is PodcastsViewModel.PodcastsState.Error -> {

                    binding.progressBar.visibility = View.GONE

                    // Each error type maps to its own message string; the list is left as it was.
                    val textRes = when (state.type) {
                        PodcastsViewModel.PodcastsState.ErrorType.DATABASE_CRASH -> R.string.sql_critical_error
                        PodcastsViewModel.PodcastsState.ErrorType.REQUEST_FAILED -> R.string.failed_to_receive_data
                        PodcastsViewModel.PodcastsState.ErrorType.UNKNOWN -> R.string.an_unknown_error_has_occurred
                    }

                    val errorTextView = binding.textView
                    errorTextView.text = getString(textRes)
                    errorTextView.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun refreshAdapterSettings() {
        adapter?.run {
            // Reads the grid flag with a default of true, then redraws the items in the new mode.
            gridMode = PreferenceHelper.getBoolean(requireContext(), R.string.listing_type_grid_key, true)
            refreshItems(requireContext())
        }
    }

    fun trackPodcastOpen(item: MediaItem) {
        val usageTracker = BaseApplication.getInstance().appUsageTrackerModule
        // Tracking starts only when fewer than two listens are recorded and the tracker is idle.
        // For example, listenCount 1 with an inactive tracker starts tracking and logs the
        // first-click event; listenCount 2 does nothing.
        if (usageTracker.listenCount < 2 && !usageTracker.isActive()) {
            usageTracker.startTracking()
            analytics.firstSessionFirstClickInPodcasts()
        }
    }

    private fun loadContent() {
        // The method does nothing unless the activity is at least CREATED and the view exists. The
        // other caller is left to register the observer in that case.
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && view != null) {
            if (!isDataRequested) {
                observeState()
                isDataRequested = true
                // The block given to runOnViewLifecycle clears the flag, letting a later view
                // register its own observer.
                runOnViewLifecycle {
                    isDataRequested = false
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().lifecycle.run {
            // A one-shot observer removes itself on the activity's first onStart and then calls
            // loadContent. If onViewCreated already registered the observer, isDataRequested makes
            // this call a no-op.
            addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    removeObserver(this)
                    loadContent()
                }
            })
        }
    }

    companion object
}
