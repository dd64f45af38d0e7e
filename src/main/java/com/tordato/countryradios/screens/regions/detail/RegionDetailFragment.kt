/*
 * Shows the radio list for one region passed in through navigation arguments, and highlights
 * whichever item the media service is currently playing. When the view is created it reads the
 * region id and name and builds a media connection whose callbacks hold the fragment weakly. It
 * then sets up the toolbar, the list adapter and the listing type, and asks the view model to load
 * the region; each view state switches between the progress bar, the list and the empty text.
 * Between onStart and onStop it keeps the media connection open and listens for two app broadcasts
 * and for billing results, which refresh the list or reload the region. onViewCreated runs before
 * onStart, which is what lets onStart use the lateinit connection.
 */
package com.tordato.countryradios.screens.regions.detail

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
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.findNavController

import com.garlano.android.fragment.runOnViewLifecycle
import com.garlano.android.fragment.viewBindingOf
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.ituner.media.service2.session.MetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.DrawableRes
import com.tordato.countryradios.IdRes
import com.tordato.countryradios.MipmapRes
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.common.usecases.AppResetUseCase
import com.tordato.countryradios.databinding.CrFragmentRegionDetailBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.listingtype.ListingTypeToggle
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeManager
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeResolver
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter

import java.lang.ref.WeakReference

class RegionDetailFragment : Fragment()  {

    // The fragment itself acts as the view model store owner.
    private val ownerProvider = lazy(LazyThreadSafetyMode.NONE) { this }

    /**
     * Stays null when no arguments are present, and reloadRegion then does nothing.
     */
    private var regionId: Long? = null

    private val analytics: Analytics by lazy { BaseApplication.getInstance().analyticsManager }

    /**
     * Handles favorite toggles from item selection and is a different instance from the one the
     * view model factory builds.
     */
    private val userContentUseCase by lazy {
        FavoritesUseCase(UserContentRepository(), PodcastRepository, analytics)
    }

    /**
     * The store and extras come from the fragment itself, so the view model lives as long as the
     * fragment's own store and not the activity's.
     */
    val viewModel: RegionDetailViewModel by createViewModelLazy(
        viewModelClass = RegionDetailViewModel::class,
        storeProducer = { ownerProvider.value.viewModelStore },
        extrasProducer = {
            (ownerProvider.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        },
        factoryProducer = {
            RegionDetailViewModel.Factory(
                ContentRepository(LocationUseCase.instance),
                FavoritesUseCase(UserContentRepository(), PodcastRepository, analytics),
            )
        },
    )

    /**
     * Null before setupAdapter and after the block registered with runOnViewLifecycle clears it,
     * so every use goes through a null-safe call.
     */
    private var adapter: TabItemAdapter? = null

    private val bindingDelegate = viewBindingOf<CrFragmentRegionDetailBinding>()
    private var binding: CrFragmentRegionDetailBinding by bindingDelegate

    /**
     * Created in onViewCreated; onStart and onStop depend on that having happened first.
     */
    private lateinit var mediaBrowserConnection: MediaConnection
    /**
     * isPlaying and mediaMapping cache the last known playback state and current item, and each
     * callback updates one or both and then sends the pair to the adapter.
     */
    private var isPlaying = false
    private var mediaMapping: MediaSessionMapping? = null

    private val billing by lazy { BaseApplication.getInstance().billingModule }
    /**
     * Posting to the main looper keeps reloadRegion on the main thread whichever thread delivers
     * the result, and the region reloads whether or not the purchase succeeded.
     */
    private val billingListener = object : BillingManager.BillingListener {
        override fun onPurchaseResult(purchase: BillingPurchase?, isPurchased: Boolean) {
            Handler(Looper.getMainLooper()).post { reloadRegion() }
        }
    }

    /**
     * A selection update refreshes the items only in list mode, while a presentation change
     * reapplies the stored mode and also refreshes the items.
     */
    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> { if (!isGridMode) adapter?.refreshItems() }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> applyListingType(isGridMode)
            }
        }
    }

    /**
     * Assigned in setupToolbar, so applyListingType and applyListingTypeSilently must not run
     * before the toolbar is set up.
     */
    private lateinit var listingTypeMenuController: ListingTypeToggle

    private var title: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CrFragmentRegionDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()
        BroadcastHelper.registerReceiver(
            requireContext(),
            eventReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
        )
        billing.addListener(billingListener)
    }

    /**
     * Tears down in the reverse order of onStart, so the broadcasts and billing results stop
     * arriving before the media connection closes.
     */
    override fun onStop() {
        super.onStop()
        billing.removeListener(billingListener)
        BroadcastHelper.unregisterReceiver(requireContext(), eventReceiver)
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If arguments are missing, the title and regionId stay null, leaving an untitled toolbar
        // and no load.
        arguments?.let {
        val args = RegionDetailFragmentArgs.fromBundle(it)
        regionId = args.argRegionId
        title = args.argRegionName
    }

        // Uses the application context so that the connection does not hold the fragment's
        // context.
        mediaBrowserConnection = MediaConnection(view.context.applicationContext, MediaService2::class.java).also {
            it.setStateListener(ConnectionCallback(WeakReference(this)))
            it.addListener(MetadataCallback(WeakReference(this)))
        }

        // The order matters: the toolbar creates the listing toggle, and the adapter must exist
        // before the listing type and view state touch it.
        setupToolbar(view)

        setupAdapter()
        // The silent variant skips refreshItems because no items have loaded yet.
        applyListingTypeSilently(isGridMode)
        observeViewState()

        reloadRegion()

        analytics.viewedRegionDetail()
    }

    private fun setupToolbar(view: View) {

        binding.toolbar.apply {
            setNavigationIcon(DrawableRes.toolbarNavigationIcon)
            setNavigationOnClickListener {
                view.findNavController().navigateUp()
            }
            // A tap anywhere on the toolbar also navigates up, just like the navigation icon.
            setOnClickListener {
                view.findNavController().navigateUp()
            }
            inflateMenu(MipmapRes.toolbarMenu)
            setTitle(this@RegionDetailFragment.title)
            menu.findItem(IdRes.navigateMenuItem).setOnMenuItemClickListener {
                view.findNavController().navigate(IdRes.navigateDestination)
                true
            }
            val menuList = menu.findItem(IdRes.listModeMenuItem)
            val menuGrid = menu.findItem(IdRes.gridModeMenuItem)
            listingTypeMenuController = ListingTypeToggle(menuList, menuGrid).also {
                // A user choice updates the adapter's mode and persists it, but does not call
                // refreshItems the way applyListingType does.
                it.setListener { value ->
                    adapter?.let { it.gridMode = value }
                    saveListingType(value)
                }
            }
            visibility = View.VISIBLE
        }
    }

    private fun setupAdapter() {
        adapter = AdapterFactory.bindHomeList(requireContext(), binding.recyclerView).apply {

            setListener(object : TabItemAdapter.OnItemClickListener<MediaItem> {

                override fun onItemSelected(item: MediaItem) {
                    // Only the favorite-add direction is reported; removing a favorite triggers no
                    // report.
                    val isNowFavorite = userContentUseCase.toggleFavorite(item)
                    if (isNowFavorite) {
                        CountryRadiosApplication.instance.facebookTracker.reportAddedToFavorites()
                    }
                }

                override fun onItemClicked(item: MediaItem) {
                    // Usage is recorded even when no controller is connected, in which case the
                    // click does nothing else.
                    recordItemUsage(item)

                    val controller = mediaBrowserConnection.controller
                    if (controller != null) {
                        val bundle = Bundle(1).apply {
                            putString(
                                "tordato.STATISTICS",
                                String.format("RADIOLIST:%s", regionId),
                            )
                        }
                        controller.transportControls?.playFromMediaId(item.getMediaID(), bundle)
                        AppResetUseCase.resetData(true)
                    }
                }

                override fun onClearSelection() {}
            })
        }

        binding.recyclerView.setHasFixedSize(false)

        runOnViewLifecycle { adapter?.releaseAds().also { adapter = null } }
    }

    private fun observeViewState() {
        val context = requireContext()
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so binding
        // is only touched while it exists.
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ViewState.LoadingState -> {
                    binding.progressBar.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE
                    // The text view is made INVISIBLE rather than GONE, so it keeps its layout
                    // space while hidden.
                    binding.textView.visibility = View.INVISIBLE
                }
                is ViewState.LoadedState -> {
                    binding.textView.visibility = View.INVISIBLE
                    binding.progressBar.visibility = View.INVISIBLE
                    binding.recyclerView.visibility = View.VISIBLE

                    adapter?.setItems(context, state.items)
                }
                is ViewState.EmptyState -> {
                    binding.progressBar.visibility = View.INVISIBLE
                    binding.recyclerView.visibility = View.GONE
                    binding.textView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Re-reads the stored listing type on every access, so broadcasts and setup always see the
     * latest saved value.
     */
    private val isGridMode: Boolean get() = when (ListingTypeResolver.getListingType(requireActivity().application)) {
        ListingType.GRID -> true
        ListingType.LIST -> false
    }

    private fun applyListingType(isGrid: Boolean) {
        listingTypeMenuController.refresh(isGrid)
        adapter?.let { it.gridMode = isGrid }
        adapter?.refreshItems(requireContext())
    }

    private fun applyListingTypeSilently(isGrid: Boolean) {
        listingTypeMenuController.refresh(isGrid)
        adapter?.let { it.gridMode = isGrid }
    }

    private fun saveListingType(isGrid: Boolean) {
        ListingTypeManager(requireActivity().application, analytics).applyListingType(isGrid)
    }

    private fun reloadRegion() {
        // Each call starts a fresh load; the resulting state arrives through the uiState observer.
        regionId?.let { viewModel.loadRegions(it) }
    }

    private fun recordItemUsage(item: MediaItem) {
        val usageTracker = BaseApplication.getInstance().appUsageTrackerModule
        val listenCount = usageTracker.listenCount
        // For example, a listenCount of 0 with the tracker inactive starts tracking and logs the
        // first click, while a count of 2 or an active tracker skips both.
        if (listenCount <= 1 && !usageTracker.isActive) {
            usageTracker.startTracking()
            analytics.firstSessionFirstClickInLocals()
        }
    }

    // Holds the fragment weakly so the media connection does not leak it.
    class ConnectionCallback(private val ownerRef: WeakReference<Any>) : MediaConnection.ConnectionCallback {
        /**
         * Reads the current playback state and metadata at connect time, so the highlight is
         * correct before any change callback arrives.
         */
        override fun onControllerReady(controller: MediaControllerCompat) {
            ownerRef.get()?.let { owner ->
                (owner as RegionDetailFragment).let {
                    it.isPlaying = PlaybackStateUtils.isActive(controller.playbackState)
                    it.mediaMapping = MetadataMapper.toMediaId(controller.metadata)
                    it.adapter?.updateSelectedItem(it.isPlaying, it.mediaMapping)
                }
            }
        }

        /**
         * Clears the cached state so that no item stays highlighted while disconnected.
         */
        override fun onDisconnected() {
            ownerRef.get()?.let { owner ->
                (owner as RegionDetailFragment).let {
                    it.isPlaying = false
                    it.mediaMapping = null
                    it.adapter?.updateSelectedItem(it.isPlaying, it.mediaMapping)
                }
            }
        }
    }

    /**
     * Metadata changes replace only the item mapping and keep isPlaying, while playback changes
     * replace only isPlaying; both do nothing once the fragment has been collected.
     */
    class MetadataCallback(private val ownerRef: WeakReference<Any>) : MediaConnection.MetadataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            ownerRef.get()?.let { owner ->
                (owner as RegionDetailFragment).let {
                    it.mediaMapping = MetadataMapper.toMediaId(metadata)
                    it.adapter?.updateSelectedItem(it.isPlaying, it.mediaMapping)
                }
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            ownerRef.get()?.let { owner ->
                (owner as RegionDetailFragment).let {
                    it.isPlaying = PlaybackStateUtils.isActive(state)
                    it.adapter?.updateSelectedItem(it.isPlaying, it.mediaMapping)
                }
            }
        }
    }

}
