/*
 * Shows the user's favorite media items in a list or grid and highlights the item that is
 * currently playing. onViewCreated builds the adapter, observes the favorites view model and
 * creates a MediaConnection whose callbacks reach the fragment only through a WeakReference.
 * onStart then connects it and registers a broadcast receiver and a billing listener, and onStop
 * undoes all three. The playing flag and nowPlaying id are written by the media callbacks and read
 * again when a new favorites list loads, so the highlight is reapplied whichever arrives last.
 */
package com.tordato.countryradios.screens.home.favorites

import java.lang.ref.WeakReference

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
import com.garlano.android.fragment.runOnViewLifecycle
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.ituner.media.service2.session.MetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.RecyclerListBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.favoritesrecents.FavoritesRecentsNav
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel

class FavoritesFragment : Fragment() {

    private lateinit var binding: RecyclerListBinding
    private var adapter: TabItemAdapter? = null
    private val favoritesViewModel: FavoritesViewModel by viewModels()
    private val homeViewModel: MainViewModel by activityViewModels()
    /**
     * Lazy, so the billing module is first fetched when onStart adds the listener.
     */
    private val billingManager: BillingManager by lazy {
        BaseApplication.getInstance().billingModule
    }
    private var mediaConnection: MediaConnection? = null
    /**
     * Cached playback status, kept so a freshly loaded list can be highlighted without asking the
     * media session again.
     */
    private var playing = false
    private var nowPlaying: MediaSessionMapping? = null

    private val billingListener = object : BillingManager.BillingListener {
        override fun onPurchaseResult(purchase: BillingPurchase?, success: Boolean) {
            // Posting to the main looper makes loadFavorites run on the main thread, whatever
            // thread the billing manager calls back on.
            Handler(Looper.getMainLooper()).post {
                favoritesViewModel.loadFavorites()
            }
        }
    }

    private val mediaReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent or null action returns at once; any action not matched below is
            // ignored.
            when (intent?.action ?: return) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    favoritesViewModel.loadFavorites()
                }

                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    updateTitle()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = RecyclerListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        mediaConnection?.connect()
        BroadcastHelper.registerReceiver(
            requireContext(),
            mediaReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        // Added in onStart and removed in onStop, so purchase results reload favorites only while
        // the fragment is started.
        billingManager.addListener(billingListener)
    }

    override fun onStop() {
        super.onStop()
        mediaConnection?.disconnect()
        BroadcastHelper.unregisterReceiver(requireContext(), mediaReceiver)
        billingManager.removeListener(billingListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()

        updateTitle()


        setupObservers()

        // The callbacks hold only this weak reference, so the connection does not keep the
        // fragment alive; once it is collected, owner.get() returns null and every callback does
        // nothing.
        val selfRef = WeakReference(this)
        // This runs before onStart, so connect there finds a connection. Each new view gets a
        // fresh connection, and the previous one was already disconnected in onStop.
        mediaConnection = MediaConnection(requireContext(), MediaService2::class.java).apply {
            setStateListener(MediaConnectionCallback(selfRef))
            addListener(MediaSessionListener(selfRef))
        }
    }

    private fun setupRecyclerView() {
        binding.rvList.setHasFixedSize(true)
        // Keeps up to 30 off-screen item views bound, so scrolling back to them needs no rebind.
        binding.rvList.setItemViewCacheSize(30)

        adapter = AdapterFactory.bindHomeList(requireContext(), binding.rvList).apply {
            setListener(object : TabItemAdapter.OnItemClickListener<MediaItem> {
                override fun onItemClicked(item: MediaItem) {
                    openItem(item)
                }

                override fun onItemSelected(item: MediaItem) {
                    removeItem(item)
                }

                private fun removeItem(item: MediaItem) {
                    favoritesViewModel.removeFavorite(item)
                }

                private fun openItem(item: MediaItem) {
                    // The source tag passed along evaluates to "HOMETAB:FAVORITES".
                    homeViewModel.onItemClicked(item, String.format("HOMETAB:%s", "FAVORITES"))
                }

                override fun onClearSelection() {
                    // Clearing the selection navigates to the favorites and recents screen.
                    this@FavoritesFragment.findNavController().navigate(FavoritesRecentsNav.navigation())
                }

            })
        }.also {
            // Detaches the click listener, releases the adapter's ads and drops the adapter; after
            // that, every adapter?. call in the receiver, observers and media callbacks becomes a
            // no-op.
            runOnViewLifecycle {
                adapter?.setListener(null)
                adapter?.releaseAds()
                adapter = null
            }
        }
    }

    private fun updateTitle() {
        adapter?.apply {
            // Grid mode is the default when the preference was never stored.
            gridMode = PreferenceHelper.getBoolean(
                    requireContext(),
                    StringRes.listingTypeGridKey,
                    true
                )
            // Rebinds the existing items so the new grid or list mode takes effect.
            refreshItems(requireContext())
        }
    }

    private fun setupObservers() {
        val context = requireContext()

        // Bound to viewLifecycleOwner, so state updates stop reaching the binding once the view is
        // destroyed.
        favoritesViewModel.liveState.observe(viewLifecycleOwner) { state ->
            when (state) {
                ViewState.LoadingState -> {
                    binding.progressBar.isVisible = true
                    binding.emptyText.isVisible = false
                    binding.rvList.isVisible = false
                }

                is ViewState.LoadedState -> {
                    binding.progressBar.isVisible = false

                    binding.emptyText.apply {
                        setText(getString(StringRes.noFavorites))
                        // An empty list shows the no-favorites text, yet the list view below is
                        // still made visible.
                        isVisible = state.data.isEmpty()
                    }

                    adapter?.apply {
                        setItems(context, state.data)
                        // setItems replaced the items, so the cached playback state is reapplied
                        // to highlight the playing item in the new list.
                        updateSelectedItem(playing, nowPlaying)
                    }
                    binding.rvList.isVisible = true
                }

                is ViewState.EmptyState -> {
                    // In this branch the list's visibility is left as the previous state set it,
                    // so after LoadingState it stays hidden behind the error text.
                    binding.progressBar.isVisible = false

                    binding.emptyText.apply {
                        setText(getString(StringRes.errorMessage))
                        isVisible = true
                    }
                }
            }
        }
    }

    private class MediaConnectionCallback(
        val owner: WeakReference<FavoritesFragment>,
    ) : MediaConnection.ConnectionCallback {
        override fun onControllerReady(controller: MediaControllerCompat) {
            owner.get()?.apply {
                // Reads the controller's current state and metadata, so the highlight is correct
                // as soon as the connection is ready, without waiting for a change event.
                playing = PlaybackStateUtils.isActive(controller.playbackState)
                nowPlaying = MetadataMapper.toMediaId(controller.metadata)
                adapter?.updateSelectedItem(playing, nowPlaying)
            }
        }

        override fun onDisconnected() {
            owner.get()?.apply {
                // Clearing both values removes any highlight while no session is connected.
                playing = false
                nowPlaying = null
                adapter?.updateSelectedItem(playing, nowPlaying)
            }
        }
    }

    private class MediaSessionListener(
        val owner: WeakReference<FavoritesFragment>,
    ) : MediaConnection.MetadataListener {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.apply {
                // Only the active flag changes here; nowPlaying keeps the id from the last
                // metadata update.
                playing = PlaybackStateUtils.isActive(state)
                adapter?.updateSelectedItem(playing, nowPlaying)
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.apply {
                // Only the playing id changes here; the active flag keeps its last value, so a new
                // station is highlighted according to the previous playback state until the next
                // state change.
                nowPlaying = MetadataMapper.toMediaId(metadata)
                adapter?.updateSelectedItem(playing, nowPlaying)
            }
        }
    }
}
