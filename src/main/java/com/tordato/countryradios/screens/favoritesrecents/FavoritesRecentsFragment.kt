/*
 * Inflates the main header layout, wires its settings, search and listing-type controls, and keeps
 * a fragment-scoped view model informed of media playback. onViewCreated builds a MediaConnection
 * and attaches two callbacks that hold weak references to the fragment. onStart refreshes the view
 * model, connects and registers a broadcast receiver, and onStop undoes the connection and the
 * registration. The callbacks write the shared gridLayout and mediaMapping fields from the
 * controller's playback state and metadata, then call reloadData, which posts both values
 * together. Broadcasts for user-selection updates and list-presentation changes become finished
 * and initial events on the view model.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation

import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.ituner.media.service2.session.MetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.NavigationDirections
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.databinding.MainActivityBinding2
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeManager
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeResolver
import com.tordato.countryradios.screens.main.MainViewModel

import java.lang.ref.WeakReference

class FavoritesRecentsFragment : Fragment() {
    /**
     * Non-null view of _binding; reading it before onCreateView assigns _binding throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Media id mapped from the current metadata; it is null until the controller is ready and
     * again after a disconnect.
     */
    var mediaMapping : MediaSessionMapping? = null
    /**
     * Holds whether PlaybackStateUtils judges the controller's playback state active, and falls
     * back to false on disconnect.
     */
    var gridLayout = false

    /**
     * Scoped to the activity, so search clicks reach the model that the activity shares.
     */
    private val mainViewModel : MainViewModel by activityViewModels()


    private val favoritesViewModel by viewModels<FavoritesRecentsViewModel>()

    lateinit var mediaBrowserConnection: MediaConnection
    private var _binding: MainActivityBinding2? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = MainActivityBinding2.inflate(inflater, container, false)
        val view = binding.root
        return view
    }

    /**
     * Resolved on first access from the application singleton, not at construction.
     */
    private val analytics : Analytics by lazy { BaseApplication.getInstance().analyticsManager }

    private val gamesRepository : GamesRepository by lazy { BaseApplication.getInstance().gamesRepository }

    /**
     * connect and the receiver registration here are undone in onStop, so each start/stop cycle
     * registers exactly once.
     */
    override fun onStart() {
        super.onStart()
        favoritesViewModel.refreshAll()
        mediaBrowserConnection.connect()
        BroadcastHelper.registerReceiver(requireContext(), eventReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        BroadcastHelper.unregisterReceiver(requireContext(), eventReceiver)
    }

    /**
     * Holds the fragment only weakly, so a live connection does not keep it alive; once the
     * reference is cleared, each callback does nothing.
     */
    class ConnectionCallback(
        owner: WeakReference<FavoritesRecentsFragment>
    ) : MediaConnection.ConnectionCallback {
        private val instance: WeakReference<FavoritesRecentsFragment>

        init {
            instance = owner
        }

        override fun onControllerReady(controller: MediaControllerCompat) {
            val instance = instance.get()
            if (instance != null) {
                // Seeds both fields from the controller's current state at connect time, so the
                // view model gets a full snapshot before any change callbacks arrive.
                instance.gridLayout =
                    PlaybackStateUtils.isActive(controller.playbackState)
                instance.mediaMapping =
                    MetadataMapper.toMediaId(controller.metadata)
                instance.reloadData()
            }
        }

        override fun onDisconnected() {
            val instance = instance.get()
            if (instance != null) {
                // On disconnect both fields go back to their defaults and are still posted, so the
                // view model sees the idle state.
                instance.gridLayout = false
                instance.mediaMapping = null
                instance.reloadData()
            }
        }
    }

    class MetadataCallback(
        owner: WeakReference<FavoritesRecentsFragment>
    ) : MediaConnection.MetadataListener {
        private val instance: WeakReference<FavoritesRecentsFragment>

        init {
            instance = owner
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            val instance = instance.get()
            if (instance != null) {
                // Only the mapping changes here; gridLayout keeps its last value.
                instance.mediaMapping =
                    MetadataMapper.toMediaId(metadata)
                instance.reloadData()
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            val instance = instance.get()
            if (instance != null) {
                // Reads the state from the controller instead of the state argument; when the
                // controller is null, nothing is updated or posted.
                val controller =
                    instance.mediaBrowserConnection.controller
                if (controller != null) {
                    instance.gridLayout =
                        PlaybackStateUtils.isActive(controller.playbackState)
                    instance.reloadData()
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before onStart, which calls connect on this lateinit property; onViewCreated
        // always precedes onStart.
        mediaBrowserConnection = MediaConnection(
            requireContext(),
            MediaService2::class.java
        )
        // Each onViewCreated creates a new connection with fresh callbacks, so they never point at
        // an earlier view.
        mediaBrowserConnection.setStateListener(ConnectionCallback(WeakReference(this)))
        mediaBrowserConnection.addListener(MetadataCallback(WeakReference(this)))
        bindHeader()
    }

    /**
     * Wires the header's listeners and returns the header itself.
     */
    fun bindHeader() : MainActivityDynamicHeader = binding.header.also { header ->
        header.btnSettings.setOnClickListener {
            // Resets the games repository before navigating to preferences.
            gamesRepository.reset()
            val direction = NavigationDirections.actionGlobalToPreferences()
            Navigation.findNavController(header).navigate(direction)
        }
        header.setOnSearchClickListener {
            mainViewModel.onSearchBarClicked()
        }
        // Created once per bindHeader call and captured by the selection listener below.
        val listingTypeManager = ListingTypeManager(requireActivity().application, analytics)
        header.listingType.setOnListTypeSelected {
            listingTypeManager.applyListingType(it)
        }
        // Maps the stored type to the control's flag, GRID to true and LIST to false;
        // notifyListener = false sets the initial value without calling the listener registered
        // just above.
        header.listingType.setListType(
            when(ListingTypeResolver.getListingType(requireActivity().application)) {
                ListingType.LIST -> false
                ListingType.GRID -> true
            },
        notifyListener = false)
    }

    /**
     * Actions other than these two, and a null intent, fall through the when and are ignored.
     */
    private val eventReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    favoritesViewModel.postFinishedEvent()
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    favoritesViewModel.postInitialEvent()
                }
            }
        }
    }

    /**
     * Posts the current pair of fields, so every callback path sends the latest grid flag and
     * mapping together.
     */
    fun reloadData() {
        favoritesViewModel.postToggleResult(gridLayout, mediaMapping)
    }

    companion object
}
