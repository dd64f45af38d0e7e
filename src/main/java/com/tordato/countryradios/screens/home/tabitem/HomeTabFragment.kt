/*
 * Shows one home tab's media items in a RecyclerView, loaded by a view model built for the tab
 * type passed in the fragment arguments, and highlights the item the media session is currently
 * playing. onViewCreated builds the adapter, observes view states and creates a MediaConnection
 * whose callbacks write the isPlaying and sessionMapping fields that the state observer also
 * reads. onStart connects that session, registers the broadcast receiver and billing listener and
 * asks for a refresh if data is stale, and onStop undoes the first three. Clicks record
 * first-session analytics and then hand playback to the activity-scoped MainViewModel.
 */
package com.tordato.countryradios.screens.home.tabitem

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.garlano.android.fragment.runOnViewLifecycle
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.media.service2.session.MetadataMapper
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.MediaRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.RecyclerListBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.main.MainViewModel
import java.lang.ref.WeakReference

class HomeTabFragment : Fragment() {

    private val analyticsTracker by lazy {
        BaseApplication.instance.analyticsManager
    }

    private val billingManager by lazy {
        BaseApplication.instance.billingModule
    }

    private lateinit var binding: RecyclerListBinding
    /**
     * Set in setupRecyclerView and reset to null by the block given to runOnViewLifecycle, so
     * every use goes through a safe call.
     */
    private var adapter: TabItemAdapter? = null

    private var homeTabType: String? = null
    private var mediaConnection: MediaConnection? = null
    /**
     * Last known playback state, written by the session callbacks and reapplied when new items
     * load so the highlight survives a reload.
     */
    private var isPlaying: Boolean = false
    private var sessionMapping: MediaSessionMapping? = null

    /**
     * The factory dereferences homeTabType with !!, so the view model must not be touched before
     * onCreate has read the argument. One UserContentRepository is shared by the MediaRepository
     * and the FavoritesUseCase.
     */
    val tabViewModel by viewModels<HomeTabItemViewModel> {
        val userContentRepository = UserContentRepository()
        HomeTabItemViewModel.TabViewModelFactory(
            homeTabType!!,
            BaseApplication.instance.homeTabsRepository,
            MediaRepository(
                ContentRepository(LocationUseCase.instance),
                userContentRepository
            ),
            FavoritesUseCase(
                userContentRepository,
                PodcastRepository,
                analyticsTracker
            )
        )
    }
    private val mainViewModel by activityViewModels<MainViewModel>()

    companion object {
        fun newInstance(homeTabType: String): HomeTabFragment {
            return HomeTabFragment().apply {
                val args = Bundle().apply {
                    // This key must match the one read in onCreate.
                    putString("HomeTabItemFragment.ARGS_HOME_TAB_TYPE", homeTabType)
                }
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the argument is absent, so instances have to come from newInstance.
        homeTabType = requireArguments().getString("HomeTabItemFragment.ARGS_HOME_TAB_TYPE")!!
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = RecyclerListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The connection is created in onViewCreated, which runs before onStart. It is then held
        // only while the fragment is started.
        mediaConnection?.connect()
        BroadcastHelper.registerReceiver(
                requireContext(),
                eventReceiver,
                "com.garlano.mytuner.events.FINISH_UPDATE_DB",
                "com.garlano.mytuner.events.HOME_TABS_LOADED",
                "com.garlano.mytuner.events.PREF_DEFAULT_COUNTRY_CHANGED",
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        billingManager.addListener(billingListener)
        // Only a stale check here. Forced refreshes come from broadcasts and purchase results.
        tabViewModel.refreshIfStale()
    }

    override fun onStop() {
        super.onStop()
        mediaConnection?.disconnect()
        BroadcastHelper.unregisterReceiver(requireContext(), eventReceiver)
        billingManager.removeListener(billingListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()
        refreshAdapterState()
        observeViewState()

        val connection = MediaConnection(requireContext(), MediaService2::class.java)
        // Callbacks hold the fragment weakly so the connection does not keep it alive. They do
        // nothing once it has been collected.
        val fragmentRef = WeakReference(this)
        connection.setStateListener(SessionCallback(fragmentRef))
        connection.addListener(MetadataCallback(fragmentRef))
        mediaConnection = connection
    }

    private val billingListener: BillingManager.BillingListener =
            object : BillingManager.BillingListener {
                override fun onPurchaseResult(purchase: BillingPurchase?, success: Boolean) {
                    // Posted to the main looper so the refresh runs on the main thread whatever
                    // thread reports the purchase. Failed purchases refresh too.
                    Handler(Looper.getMainLooper()).post {
                        tabViewModel.refresh()
                    }
                }
            }

    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.PREF_DEFAULT_COUNTRY_CHANGED" -> {
                    // A country change empties the visible list and idles the view model instead
                    // of reloading.
                    adapter?.setItems(requireContext(), emptyList())
                    tabViewModel.setIdle()
                }

                "com.garlano.mytuner.events.HOME_TABS_LOADED",
                "com.garlano.mytuner.events.FINISH_UPDATE_DB" -> {
                    tabViewModel.refresh()
                }

                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // The grid preference defaults to true, so items are refreshed on this event
                    // only when list mode has been chosen explicitly.
                    if(!PreferenceHelper.getOrDefault(this@HomeTabFragment.context, StringRes.listingTypeGridKey, true)) {
                        adapter?.refreshItems()
                    }
                }

                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    refreshAdapterState()
                }
            }
        }
    }

    private fun setupRecyclerView() {
        binding.rvList.also { recycler ->
            recycler.setHasFixedSize(true)
            // Keeps up to 30 off-screen item views bound to avoid rebinding while scrolling.
            recycler.setItemViewCacheSize(30)
        }

        val homeAdapter = AdapterFactory.bindHomeList(
                requireContext(), binding.rvList
        )
        // Detaches the click listener and releases ads when the view lifecycle ends, so the
        // adapter does not outlive its view.
        runOnViewLifecycle {
            adapter?.setListener(null)
            adapter?.releaseAds()
            adapter = null
        }

        homeAdapter.setListener(
                object : TabItemAdapter.OnItemClickListener<MediaItem> {
                    override fun onItemSelected(item: MediaItem) {
                        tabViewModel.toggleFavorite(item)
                    }

                    override fun onClearSelection() {
                    }

                    override fun onItemClicked(item: MediaItem) {
                        // indexOf gives -1 for an item not in values, and the result is null if
                        // the adapter is gone. trackItemPlay skips tracking only for null.
                        val pos = adapter?.values?.indexOf(item)
                        startPlayback(item, pos)
                    }
                })
        adapter = homeAdapter
    }

    private fun refreshAdapterState() {
        adapter?.let {
            // With the default of true, the grid layout is used until the user picks the list
            // layout.
            it.gridMode = PreferenceHelper.getOrDefault(context, StringRes.listingTypeGridKey, true)
            it.refreshItems(requireContext())
        }
    }

    private fun observeViewState() {
        val ctx = requireContext()
        tabViewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                // Loading clears the items and the selection, so no stale highlight shows during
                // the reload.
                ViewState.LoadingState -> {
                    binding.progressBar.visibility = View.VISIBLE
                    binding.emptyText.visibility = View.GONE
                    binding.rvList.visibility = View.VISIBLE
                    adapter?.let {
                        it.setItems(ctx, emptyList())
                        it.updateSelectedItem(false, null)
                    }
                }

                is ViewState.LoadedState -> {
                    binding.progressBar.visibility = View.GONE
                    binding.emptyText.apply {
                        text = getString(StringRes.emptyListMessage)
                        visibility = if(state.items.isEmpty()) View.VISIBLE else View.GONE
                    }
                    adapter?.let {
                        it.setItems(ctx, state.items)
                        // The new items replace the old ones, so the stored session state is
                        // reapplied to mark the playing item.
                        it.updateSelectedItem(isPlaying, sessionMapping)
                    }
                    binding.rvList.visibility = View.VISIBLE
                }

                is ViewState.EmptyState -> {
                    binding.progressBar.visibility = View.GONE
                    binding.emptyText.apply {
                        text = getString(StringRes.errorMessage)
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    fun startPlayback(item: MediaItem?, position: Int?) {
        trackItemPlay(item, position)

        // An empty tab type gives no statistics source. For example, "COUNTRY_TOP" becomes
        // "HOMETAB:COUNTRY_TOP".
        val list = if (homeTabType!!.isEmpty()) {
            null
        } else {
            String.format("HOMETAB:%s", homeTabType)
        }
        // Tracking above already ran, so a null item still records analytics and then returns
        // without playing.
        mainViewModel.onItemClicked(
                item = item ?: return,
                statisticsOpenSource = list
        )
    }

    /**
     * Records first-session click analytics only when a position is known and the usage tracker's
     * listen count is at most 1. For example, position 0 in a "COUNTRY_TOP" tab on a first listen
     * reports playPosition 1 as a top-stations click.
     */
    fun trackItemPlay(item: MediaItem?, position: Int?) {
        if (position != null) {
            // Position is reported 1-based
            val index = position + 1
            val topCountries = homeTabType == "REGIONAL_APP_COUNTRY_TOP" ||
                    homeTabType == "COUNTRY_TOP"

            val usageTracker = BaseApplication.instance.appUsageTrackerModule

            // The first-click event is logged only while the tracker is inactive, and tracking
            // starts just before that event.
            if (usageTracker.getListenCount() <= 1) {
                if(usageTracker.isActive().not()) {
                    usageTracker.startTracking()
                    if (topCountries) {
                        analyticsTracker.firstSessionFirstClickInTopStations()
                    } else {
                        analyticsTracker.firstSessionFirstClickInCustomTab()
                    }
                }

                if (topCountries) {
                    // Only radios and podcast episodes in the top-country tabs log a click
                    // location. Other item types log nothing.
                    when(item) {
                        is Radio -> {
                            analyticsTracker.firstSessionAnyClick(
                                    Analytics.ClickLocation.RadioPlayItemLocation(
                                            playPosition = index
                                    )
                            )
                        }
                        is PodcastEpisode -> {
                            analyticsTracker.firstSessionAnyClick(
                                    Analytics.ClickLocation.PodcastPlayItemLocation(
                                            playPosition = index
                                    )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the session's current state once the controller is ready and clears it on
     * disconnect, so the adapter never shows a highlight from a lost session.
     */
    class SessionCallback(
            private val fragment: WeakReference<HomeTabFragment>
    ) : MediaConnection.ConnectionCallback {
        override fun onControllerReady(controller: MediaControllerCompat) {
            fragment.get()?.apply {
                isPlaying = PlaybackStateUtils.isActive(controller.playbackState)
                sessionMapping = MetadataMapper.toMediaId(controller.metadata)
                adapter?.updateSelectedItem(isPlaying,
                        sessionMapping
                )
            }
        }

        override fun onDisconnected() {
            fragment.get()?.apply {
                isPlaying = false
                sessionMapping = null
                adapter?.updateSelectedItem(isPlaying,
                        sessionMapping
                )
            }
        }
    }

    class MetadataCallback(
            private val fragment: WeakReference<HomeTabFragment>
    ) : MediaConnection.MetadataListener {
        /**
         * Only the mapping changes here. isPlaying keeps its last value from the playback state
         * callbacks.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            fragment.get()?.apply {
                sessionMapping = MetadataMapper.toMediaId(metadata)
                adapter?.updateSelectedItem(
                        isPlaying,
                        sessionMapping
                )
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            fragment.get()?.apply {
                // Only the playing flag changes here. The mapping stays whatever the last metadata
                // update set.
                isPlaying =
                        PlaybackStateUtils.isActive(state)
                adapter?.updateSelectedItem(
                        isPlaying,
                        sessionMapping
                )
            }
        }

    }

}
