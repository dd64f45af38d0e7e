/*
 * Shows the user's favorite stations in a list and highlights the one the media service is loading
 * or playing. The view model's items LiveData switches the screen between loading, empty, error
 * and list states. A media browser connection is built in onViewCreated and connected in onStart;
 * its listeners update isPlaying and currentPlayable and pass them to the adapter through
 * updateSelected. Between onStart and onStop, broadcast events and purchases trigger a reload or a
 * layout refresh. All three registrations are undone in onStop.
 */
package com.tordato.countryradios.screens.home.favorites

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

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.MyTunerApp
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
import com.tordato.countryradios.screens.favoritesrecents.FavoritesRecentsFragmentDirections
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.fi.R

import java.lang.ref.WeakReference

class HomeFavoritesFragment : Fragment() {
    private val viewModel: HomeFavoritesViewModel by viewModels()
    private val activityViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Lazy, so the app's billing module is first fetched in onStart, where the purchase listener
     * is added.
     */
    private val billingModule: BillingModule by lazy { MyTunerApp.get().getBillingModule() }
    private lateinit var binding: CrFragmentHomeTabItemBinding
    /**
     * Created in onViewCreated. onStart and onStop use safe calls, so nothing happens while it is
     * still null.
     */
    private var mediaBrowserConnection: MyMediaBrowserConnection? = null
    /**
     * Set to null once the view is destroyed. Every use is a safe call, so late media or broadcast
     * callbacks skip the adapter.
     */
    private var itemsAdapter: HomeTabItemAdapter<UserSelectable>? = null
    /**
     * Last known playback state. It outlives list reloads, so the Success branch can highlight the
     * current item again on fresh data.
     */
    private var currentPlayable: MediaServiceMediaId? = null
    private var isPlaying = false
    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(appSkuPrice: AppSkuPrice, isNewPurchase: Boolean) {
            // Reload the favorites on the main thread
            Handler(Looper.getMainLooper()).post { viewModel.loadItems() }
        }
    }
    private val eventsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or an unrecognised action matches no branch and is ignored.
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> viewModel.loadItems()
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> updateAdapterLayout()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = CrFragmentHomeTabItemBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        configureRecyclerView()
        // Must follow configureRecyclerView, because updateAdapterLayout does nothing while
        // itemsAdapter is null.
        updateAdapterLayout()
        observeViewModel()
        // Both listeners share this weak reference, so the connection does not keep the fragment
        // alive.
        val weakRef = WeakReference(this)
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java).apply {
            setConnectionListener(ConnectionListener(weakRef))
            addMediaControllerListener(DataListener(weakRef))
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop: the connection, receiver and purchase listener are active only while
        // the fragment is started.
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

    private fun configureRecyclerView() {
        binding.rvList.apply {
            setHasFixedSize(true)
            // Keeps up to 30 off-screen item views ready to reuse without rebinding.
            setItemViewCacheSize(30)
            itemsAdapter = PlayableAdapters.bindHomeTabItemAdapter(requireContext(), this).also { adapter ->
                observeOnDestroyView {
                    itemsAdapter?.setOnItemActionListener(null)
                    itemsAdapter?.onDestroy()
                    itemsAdapter = null
                }
                adapter.setOnItemActionListener(object : HomeTabItemAdapter.OnItemActionListener<UserSelectable> {
                    override fun onItemClicked(item: UserSelectable) {
                        // Produces the category "HOMETAB:FAVORITES" for the click event.
                        val eventCategory = String.format("HOMETAB:%s", "FAVORITES")
                        activityViewModel.userClickedItem(item, eventCategory)
                    }

                    override fun onFavoriteClicked(item: UserSelectable) {
                        viewModel.toggleFavorite(item)
                    }

                    // A long press on any item opens the reorder-favorites screen through a global
                    // navigation action.
                    override fun onItemLongClicked() {
                        findNavController().navigate(
                            FavoritesRecentsFragmentDirections.actionGlobalToReorderFavorites()
                        )
                    }
                })
            }
        }
    }

    private class ConnectionListener(private val homeFavoritesFragment: WeakReference<HomeFavoritesFragment>) : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected(mediaController: MediaControllerCompat) {
            homeFavoritesFragment.get()?.let {
                // On connect, the state is read straight from the controller, so the highlight is
                // right even when nothing has changed since. Loading counts as playing.
                it.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
                it.currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)
                it.itemsAdapter?.updateSelected(it.isPlaying, it.currentPlayable)
            }
        }

        override fun onDisconnected() {
            homeFavoritesFragment.get()?.let {
                // Clears both values so no item stays highlighted while disconnected.
                it.isPlaying = false
                it.currentPlayable = null
                it.itemsAdapter?.updateSelected(it.isPlaying, it.currentPlayable)
            }
        }
    }

    private fun updateAdapterLayout() {
        itemsAdapter?.let {
            // The setting defaults to true, so grid mode is used unless the stored value is false.
            it.setGridModeEnabled(PreferencesHelpers.getBooleanSetting(context, R.string.listing_type_grid_key, true))
            it.refreshLayoutForNativeAds(requireContext())
        }
    }

    private fun observeViewModel() {
        // Captured once and reused by every emission of the observer below.
        val context = requireContext()
        viewModel.items.observe(viewLifecycleOwner) { request ->
            when (request) {
                AppAsyncRequest.Loading -> {
                    binding.pbLoading.isVisible = true
                    binding.tvEmpty.isVisible = false
                    binding.rvList.isVisible = false
                }
                is AppAsyncRequest.Success -> {
                    binding.pbLoading.isVisible = false
                    binding.tvEmpty.apply {
                        text = getString(R.string.TRANS_HOME_EMPTY_FAVORITES)
                    }.isVisible = request.data.isEmpty()
                    itemsAdapter?.let {
                        it.setItems(context, request.data)
                        // The new items replace the old ones, so the playing highlight is applied
                        // again from the stored state.
                        it.updateSelected(isPlaying, currentPlayable)
                    }
                    binding.rvList.isVisible = true
                }
                is AppAsyncRequest.Failed -> {
                    // The list visibility is left unchanged. After a Loading state it stays
                    // hidden, so only the error text shows.
                    binding.pbLoading.isVisible = false
                    binding.tvEmpty.apply {
                        text = getString(R.string.TRANS_DATABASE_ERROR)
                    }.isVisible = true
                }
            }
        }
    }

    private class DataListener(private val homeFavoritesFragment: WeakReference<HomeFavoritesFragment>) : MyMediaBrowserConnection.DataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            homeFavoritesFragment.get()?.let {
                // Only the item id changes here. isPlaying keeps the value from the last
                // playback-state update.
                it.currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
                it.itemsAdapter?.updateSelected(it.isPlaying, it.currentPlayable)
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            homeFavoritesFragment.get()?.let {
                // Stores the new state before refreshing, so the highlight follows play, pause and
                // stop as they happen.
                it.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
                it.itemsAdapter?.updateSelected(it.isPlaying, it.currentPlayable)
            }
        }
    }
}
