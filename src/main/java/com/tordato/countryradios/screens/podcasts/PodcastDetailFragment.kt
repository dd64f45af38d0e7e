/*
 * Shows one podcast's details and episode list, lets the user mark it as a favorite, and starts
 * playback of a tapped episode through a media service. onViewCreated reads the podcast from the
 * navigation arguments first, because the toolbar, the info binding and the view model factory all
 * read it. The view model's LiveData then drives renderState. The MediaConnection is built in
 * onViewCreated, connected in onStart and disconnected in onStop. Its callbacks keep isPlaying and
 * sessionMapping up to date and push both to the adapter so the playing episode is shown as
 * selected. A broadcast receiver and a billing listener, active only between onStart and onStop,
 * refresh the favorite icon and reload the details.
 */
package com.tordato.countryradios.screens.podcasts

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
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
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
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectionManager
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.common.usecases.AppResetUseCase
import com.tordato.countryradios.databinding.CrFragmentPodcastDetailBinding
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

class PodcastDetailFragment : Fragment() {

    // Analytics
    private val analytics: Analytics by lazy { BaseApplication.getInstance().analyticsManager }
    /**
     * Built lazily on first use; toggleFavorite returns the new favorite state, which the menu
     * click feeds straight into the icon.
     */
    private val userContentUseCase: FavoritesUseCase by lazy {
        FavoritesUseCase(UserContentRepository(), PodcastRepository, analytics)
    }

    private val billing: BillingManager by lazy { BaseApplication.getInstance().billingModule }

    // Data
    private var podcast: Podcast? = null
    /**
     * Read from the application on every access rather than cached.
     */
    private val database: DaoSession
        get() = BaseApplication.getInstance().daoSession

    // Views
    private var binding: CrFragmentPodcastDetailBinding by viewBindingOf()
    /**
     * Assigned in onViewCreated, which the Fragment lifecycle runs before onStart, where connect()
     * first uses it.
     */
    private lateinit var mediaBrowserConnection: MediaConnection
    /**
     * Cleared when the view lifecycle ends, so updateFavoriteIcon becomes a no-op while no view
     * exists.
     */
    private var favoriteMenuItem: MenuItem? = null

    // State
    private val viewModel: PodcastDetailViewModel by viewModels {
        // The factory runs on the first access to viewModel, which happens in onViewCreated after
        // podcast is read; if the arguments carried no podcast, this throws.
        val actualPodcast = podcast ?: throw IllegalArgumentException("Required value was null.")
        PodcastDetailViewModel.PodcastDetailViewModelFactory(actualPodcast)
    }

    /**
     * Last known playback activity and metadata mapping; every listener passes both together to
     * adapter.updateSelection, so each one updates its own field and reuses the other.
     */
    private var isPlaying: Boolean = false
    private var sessionMapping: MediaSessionMapping? = null

    private var adapter: PodcastEpisodesAdapter? = null

    /**
     * The post runs the reload on the main thread, whatever thread delivers the purchase result,
     * before viewModel touches LiveData.
     */
    private val billingListener: BillingManager.BillingListener = object : BillingManager.BillingListener {
        override fun onPurchaseResult(purchase: BillingPurchase?, result: Boolean) {
            // Reload the details on the main thread
            Handler(Looper.getMainLooper()).post {
                viewModel.loadDetail()
            }
        }
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the user-selection update action is handled, and it re-reads the favorite state
            // from the database so changes made elsewhere show up here.
            when (intent.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    val isFav = UserSelectionManager.isFavorite(database, podcast)
                    updateFavoriteIcon(isFav)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentPodcastDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Registration happens here and is undone in onStop, so broadcasts and billing results are
        // only received while the fragment is started.
        mediaBrowserConnection.connect()

        BroadcastHelper.registerReceiver(
            requireContext(),
            receiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE"
        )

        billing.addListener(billingListener)
    }

    override fun onStop() {
        super.onStop()

        mediaBrowserConnection.disconnect()
        BroadcastHelper.unregisterReceiver(requireContext(), receiver)

        billing.removeListener(billingListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before setupToolbar and bindPodcastInfo, which read podcast for the title,
        // description and image.
        arguments?.let { podcast = PodcastDetailFragmentArgs.fromBundle(it).argPodcast }
        setupToolbar()
        bindPodcastInfo()
        setupRecyclerView()
        viewModel.data.observe(viewLifecycleOwner) { renderState(it) }

        // Initialize Connection (Requires Context)
        mediaBrowserConnection = MediaConnection(requireContext(), MediaService2::class.java)
        // Weak references stop the connection's listeners from keeping a destroyed fragment alive;
        // each callback returns early once it has been collected.
        mediaBrowserConnection.setStateListener(ConnectionListener(WeakReference(this)))
        mediaBrowserConnection.addListener(PlaybackListener(WeakReference(this)))
    }

    private fun setupRecyclerView() {
        val columns = resources.getInteger(R.integer.podcast_episodes_columns)
        val layoutManager = WrapContentGridLayoutManager(requireContext(), columns)

        // Configure GridLayoutManager to use the custom ratios
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Each position's span comes from the adapter's ratio; before the adapter exists the
            // lookup returns 0.
            override fun getSpanSize(position: Int): Int {
                val localAdapter = adapter
                return if (localAdapter != null) {
                    localAdapter.getRatioAt(requireContext().resources, position)
                } else 0
            }
        }

        adapter = PodcastEpisodesAdapter(requireContext()).apply {
            // When the view lifecycle ends, this block releases the adapter's ads and drops the
            // reference, so late callbacks see a null adapter.
            runOnViewLifecycle { adapter?.releaseAds(); adapter = null }
            itemClickListener = (object : PodcastEpisodesAdapter.OnItemClickListener {
                override fun onItemClick(item: PodcastEpisode) {
                    val connection = mediaBrowserConnection
                    val controller = connection.controller
                    // Taps are ignored until the media connection has produced a controller.
                    if (controller != null) {
                        val mid = item.mediaID
                        controller.transportControls?.playFromMediaId(mid, null)
                        // Runs only after a play request has been sent.
                        AppResetUseCase.resetData(true)
                    }
                }
            })
        }

        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
    }

    private fun setupToolbar() {
        binding.run {
            toolbar.run {
                inflateMenu(R.menu.podcast_detail)

                setNavigationIcon(R.drawable.ic_back)
                setNavigationOnClickListener { it.findNavController().navigateUp() }

                title = podcast?.title
                visibility = View.VISIBLE
            }

            // Returning true consumes the click; with no podcast the click still returns true but
            // changes nothing.
            favoriteMenuItem = binding.toolbar.menu.findItem(R.id.action_favorite).setOnMenuItemClickListener {
                podcast?.let {
                    val isFavorite = userContentUseCase.toggleFavorite(it)
                    updateFavoriteIcon(isFavorite)
                }
                true
            }
            runOnViewLifecycle { favoriteMenuItem = null }

            // Sets the initial icon from the stored favorite state.
            updateFavoriteIcon(UserSelectionManager.isFavorite(database, podcast))
        }

        setupMarquee()
    }

    /**
     * Maps the view model's state to the progress bar, the message text and the adapter contents.
     */
    private fun renderState(requestState: ViewState<PodcastDetailData>) {
        val context = requireContext()
        when (requestState) {
            is ViewState.LoadingState -> {
                binding.progressBar.visibility = View.VISIBLE
                binding.primaryText.visibility = View.GONE
            }
            is ViewState.LoadedState -> {
                val data = requestState.data
                val episodes = data.episodes

                binding.secondaryText.text = data.description

                // A null list is passed as an empty list, so the adapter is cleared either way.
                adapter?.setItems(context, episodes ?: emptyList())

                binding.progressBar.visibility = View.GONE
                binding.primaryText.run {
                    // Example: episodes null shows the error text; an empty list shows the empty
                    // text; a list of 3 hides the message, though its text is set to the empty
                    // string anyway.
                    text = if (episodes == null) getString(R.string.podcast_episodes_error)
                    else getString(R.string.podcast_episodes_empty)
                    visibility = if (episodes != null && episodes.isNotEmpty()) View.GONE else View.VISIBLE
                }
            }
            is ViewState.EmptyState -> {
                binding.progressBar.visibility = View.GONE
                binding.primaryText.text = getString(R.string.podcast_episodes_error)
                binding.primaryText.visibility = View.VISIBLE
            }
        }
    }

    private fun bindPodcastInfo() {
        // Without a podcast the whole content area is hidden, and only the toolbar and the state
        // views stay visible.
        podcast?.let { podcast ->
            binding.secondaryText.text = podcast.description
            Picasso.get().load(podcast.imageURL).fit().centerCrop().into(binding.imageView)
        } ?: run {
            binding.secondaryText.text = ""
            binding.contentLayout.visibility = View.GONE
        }
    }

    private fun updateFavoriteIcon(isPodcastFavorite: Boolean) {
        // Picks the filled or outline drawable; favoriteMenuItem is null when no view exists, so
        // the call does nothing then.
        val res = if (isPodcastFavorite) R.drawable.ic_favorite_selected else R.drawable.ic_favorite_unselected
        favoriteMenuItem?.setIcon(res)
    }

    /**
     * Seeds isPlaying and sessionMapping from the controller once it is ready, so the current
     * episode is highlighted without waiting for a change event.
     */
    private class ConnectionListener(private val owner: WeakReference<PodcastDetailFragment>): MediaConnection.ConnectionCallback {
        override fun onControllerReady(controller: MediaControllerCompat) {
            owner.get()?.let {
                it.isPlaying = PlaybackStateUtils.isActive(controller.playbackState)
                it.sessionMapping = MetadataMapper.toMediaId(controller.metadata)
                it.adapter?.updateSelection(it.isPlaying, it.sessionMapping)
            }
        }

        /**
         * Refreshes the selection the same way, reading the controller still held by the
         * connection.
         */
        override fun onDisconnected() {
            owner.get()?.let {
                val controller = it.mediaBrowserConnection.controller!!
                it.isPlaying = PlaybackStateUtils.isActive(controller.playbackState)
                it.sessionMapping = MetadataMapper.toMediaId(controller.metadata)
                it.adapter?.updateSelection(it.isPlaying, it.sessionMapping)
            }
        }
    }

    /**
     * Metadata changes replace only the mapping and playback changes replace only isPlaying; each
     * then re-applies the pair to the adapter.
     */
    private class PlaybackListener(private val owner: WeakReference<PodcastDetailFragment>)
        :  MediaConnection.MetadataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.let {
                it.sessionMapping = MetadataMapper.toMediaId(metadata)
                it.adapter?.updateSelection(it.isPlaying, it.sessionMapping)
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.let {
                it.isPlaying = PlaybackStateUtils.isActive(state)
                it.adapter?.updateSelection(it.isPlaying, it.sessionMapping)
            }
        }
    }

    private fun setupMarquee() {
        val toolbar = binding.toolbar
        // Treats the last TextView child of the toolbar as the title view; if there is none, no
        // marquee is set.
        val titleTextView = toolbar.children.filterIsInstance<TextView>().lastOrNull()

        titleTextView?.run {
            isSingleLine = true
            ellipsize = android.text.TextUtils.TruncateAt.MARQUEE
            // A marquee only scrolls while the view is selected, and -1 repeats the scroll
            // forever.
            isSelected = true
            marqueeRepeatLimit = -1
        }
    }
}
