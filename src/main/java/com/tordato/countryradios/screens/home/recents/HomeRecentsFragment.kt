/*
 * Shows the recently selected items in a home tab. It switches between a loading spinner, an empty
 * or error message and a recycler list as the view model's async state changes. A media browser
 * connection is built when the view is created and connected only between onStart and onStop. Its
 * two listeners store playback state in isPlaying and currentPlayable and pass both to the
 * adapter, so the playing row is marked. Broadcast events and a purchase callback either reload
 * items or reapply the grid/list layout. The listeners reach the fragment only through a
 * WeakReference and do nothing once it has been collected.
 */
package com.tordato.countryradios.screens.home.recents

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
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentHomeTabItemBinding
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.fi.R
import java.lang.ref.WeakReference

class HomeRecentsFragment : Fragment() {
    val viewModel: HomeRecentsViewModel by viewModels()
    val activityViewModel: MainActivityViewModel by activityViewModels()

    lateinit var binding: CrFragmentHomeTabItemBinding

    /**
     * Set in configureRecyclerView and reset to null when the view is destroyed, so every use goes
     * through a null-safe call and is skipped while no view exists.
     */
    var itemsAdapter: HomeTabItemAdapter<UserSelectable>? = null
    var mediaBrowserConnection: MyMediaBrowserConnection? = null
    /**
     * This value and currentPlayable cache the latest playback info. They are reapplied after each
     * setItems, so a newly loaded list still marks what is playing.
     */
    var isPlaying: Boolean = false
    var currentPlayable: MediaServiceMediaId? = null

    /**
     * Built on first access, which happens in onStart.
     */
    val billingModule: BillingModule by lazy { billingModuleInit() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentHomeTabItemBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run first: updateAdapterLayout and observeViewModel both act through itemsAdapter,
        // which stays null until this call, and their adapter work would otherwise be silently
        // skipped.
        configureRecyclerView()
        updateAdapterLayout()
        observeViewModel()

        // Media browser
        val weakFragment = WeakReference(this)
        // A new connection is created for each view, but connecting is left to onStart.
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java).apply {
            setConnectionListener(ConnectionListener(weakFragment))
            addMediaControllerListener(DataListener(weakFragment))
        }
    }

    override fun onStart() {
        super.onStart()
        // Each registration here has its counterpart in onStop, so no media, broadcast or purchase
        // callbacks reach a stopped fragment.
        mediaBrowserConnection?.connect()
        EventsHelper.registerReceiver(requireContext(), eventsReceiver,
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection?.disconnect()
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }

    fun configureRecyclerView() {
        val rv = binding.rvList
        rv.setHasFixedSize(true)
        rv.setItemViewCacheSize(30)
        itemsAdapter = PlayableAdapters.bindHomeTabItemAdapter(requireContext(), rv)
                .also {
                    // On view destruction, detaches the click listener, destroys the adapter and
                    // clears the field, so later media or broadcast callbacks find no adapter to
                    // update.
                    observeOnDestroyView { itemsAdapter?.apply { setOnItemActionListener(null); onDestroy(); itemsAdapter = null } }

                    // Link to Activity ViewModel
                    it.setOnItemActionListener(object : HomeTabItemAdapter.OnItemActionListener<UserSelectable> {
                        override fun onItemClicked(item: UserSelectable) {
                            // Always yields "HOMETAB:RECENTS".
                            val origin = String.format("HOMETAB:%s", "RECENTS")
                            activityViewModel.userClickedItem(item, origin)
                        }

                        override fun onFavoriteClicked(item: UserSelectable) {
                            viewModel.toggleFavorite(item)
                        }

                        // Long clicks are ignored in this tab.
                        override fun onItemLongClicked() { }
                    })
                }
    }

    fun updateAdapterLayout() {
        itemsAdapter?.apply {
            // Grid mode is the default when the setting has never been stored.
            setGridModeEnabled(PreferencesHelpers.getBooleanSetting(context,
                    R.string.listing_type_grid_key, true))
            refreshLayoutForNativeAds(requireContext())
        }
    }

    fun observeViewModel() {
        // Captured once when observation starts and reused by every Success callback.
        val context = requireContext()
        viewModel.items.observe(viewLifecycleOwner) { response ->
            when (response) {
                AppAsyncRequest.Loading -> {
                    binding.pbLoading.visibility = View.VISIBLE
                    binding.tvEmpty.visibility = View.GONE
                    binding.rvList.visibility = View.GONE
                }
                is AppAsyncRequest.Success -> {
                    binding.pbLoading.visibility = View.GONE
                    binding.tvEmpty.apply {
                        text = getString(R.string.TRANS_HOME_EMPTY_RECENTS)
                        // The empty text is set even for a non-empty list, where it stays hidden.
                        visibility = if (response.data.isEmpty()) View.VISIBLE else View.GONE
                    }
                    itemsAdapter?.apply {
                        setItems(context, response.data)
                        updateSelected(isPlaying, currentPlayable)
                    }
                    // The list is shown even when empty, sitting behind the visible empty message.
                    binding.rvList.visibility = View.VISIBLE
                }
                is AppAsyncRequest.Failed -> {
                    // Leaves rvList as it was, so after a Loading state the list stays hidden
                    // behind the error text.
                    binding.pbLoading.visibility = View.GONE
                    binding.tvEmpty.apply {
                        text = getString(R.string.TRANS_DATABASE_ERROR)
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    class ConnectionListener(val owner: WeakReference<HomeRecentsFragment>) : MyMediaBrowserConnection.ConnectionListener {
        /**
         * Reads the current state and metadata straight from the controller, because DataListener
         * only reports later changes.
         */
        override fun onConnected(mediaController: MediaControllerCompat) {
            owner.get()?.let { frag ->
                frag.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
                frag.currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)
                frag.itemsAdapter?.updateSelected(frag.isPlaying, frag.currentPlayable)
            }
        }

        /**
         * Clears the cached playback info so no row stays marked after the service connection
         * drops.
         */
        override fun onDisconnected() {
            owner.get()?.let { frag ->
                frag.isPlaying = false
                frag.currentPlayable = null
                frag.itemsAdapter?.updateSelected(frag.isPlaying, frag.currentPlayable)
            }
        }
    }

    class DataListener(val owner: WeakReference<HomeRecentsFragment>) : MyMediaBrowserConnection.DataListener {
        /**
         * Updates only the playing item. The isPlaying flag keeps its last value until a playback
         * state change arrives.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.let { frag ->
                frag.currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
                frag.itemsAdapter?.updateSelected(frag.isPlaying, frag.currentPlayable)
            }
        }

        /**
         * Updates only the flag. The item comes from the last metadata seen.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.let { frag ->
                frag.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
                frag.itemsAdapter?.updateSelected(frag.isPlaying, frag.currentPlayable)
            }
        }
    }

    // Events receiver
    val eventsReceiver = object : BroadcastReceiver() {
        // Handles the two actions registered in onStart and ignores any other action, as well as a
        // null intent or action.
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let {
                when (it) {
                    "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> viewModel.loadItems()
                    "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> updateAdapterLayout()
                }
            }
        }
    }

    val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(sku: AppSkuPrice?, isSubscription: Boolean) {
            // Posts the reload to the main looper, so loadItems runs on the main thread whichever
            // thread delivers the purchase callback.
            Handler(Looper.getMainLooper()).post { viewModel.loadItems() }
        }
    }
}
