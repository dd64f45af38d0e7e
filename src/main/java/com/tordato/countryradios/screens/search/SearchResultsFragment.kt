/*
 * Shows a preview of up to ten search results for one content type, stations or podcasts, chosen
 * by a fragment argument. It shares the search graph's SearchViewModel and observes three LiveData
 * streams: search state fills the list and sets subtitle and section visibility, media events
 * highlight the playing item, and UI events rebind rows or switch between grid and list.
 * Observation starts in onReady, which is reached from both onViewCreated and a one-shot activity
 * onStart observer. An initialized flag, reset through runOnViewLifecycle, keeps observers from
 * being registered twice for one view, and the adapter is rebuilt for each view.
 */
package com.tordato.countryradios.screens.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import com.garlano.android.fragment.runOnViewLifecycle
import com.garlano.android.fragment.viewBindingOf
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.CrFragmentSearchResultsShortBinding
import com.tordato.countryradios.screens.common.ScreenEvent
import com.tordato.countryradios.screens.common.adapters.AdapterFactory

class SearchResultsFragment : Fragment() {

    companion object {
        private const val ARG_CONTENT_TYPE = "ARG_CONTENT_TYPE"

        /**
         * The content type goes into the arguments bundle so that the contentType getter can read
         * it back after the fragment is recreated.
         */
        fun newInstance(contentType: Int): SearchResultsFragment {
            return SearchResultsFragment().apply {
                arguments = bundleOf(ARG_CONTENT_TYPE to contentType)
            }
        }
    }

    private val navBackStackEntry by lazy {
        // The ViewModel is scoped to the search graph's back stack entry, so every result
        // fragment shares the search screen's instance. Navigation throws if the graph is not on
        // the back stack; lazy delays the lookup until the ViewModel is first used.
        findNavController().getBackStackEntry(R.id.search_graph)
    }

    private val viewModel by viewModels<SearchViewModel>(
        ownerProducer = { navBackStackEntry },
        factoryProducer = {
            SearchViewModelFactory(
                SearchRepositoryImpl,
                ContentRepository(LocationUseCase.instance),
                FavoritesUseCase(
                    UserContentRepository(),
                    PodcastRepository,
                    BaseApplication.getInstance().analyticsManager
                ),
                BaseApplication.getInstance().gamesRepository
            )
        }
    )

    /**
     * A missing bundle or key yields -1, which falls into the else branches below: an empty item
     * list and a blank title.
     */
    private val contentType: Int get() = arguments?.getInt(ARG_CONTENT_TYPE, -1) ?: -1

    private var binding by viewBindingOf<CrFragmentSearchResultsShortBinding>()
    private var adapter: SearchResultsAdapter? = null
    /**
     * The playing flag and current playable from media events are cached here so that later Loaded
     * or Empty states can reapply the selection to freshly set items.
     */
    private var hasContent: Boolean = false
    private var pageState: MediaSessionMapping? = null

    private var initialized = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This observer removes itself before calling onReady, so it fires on the activity's first
        // onStart only; the initialized flag in onReady stops it from registering observers a
        // second time.
        val lifecycle = requireActivity().lifecycle
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                onReady()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentSearchResultsShortBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        setupAdapter()

        // Either this call or the activity observer may come first; observing starts only once
        // both a view exists and the activity is at least CREATED.
        onReady()
    }

    private fun observeData() {
        val context = requireContext()
        viewModel.searchStateLiveData.observe(viewLifecycleOwner) { viewState ->
            when (viewState) {
                is ViewState.LoadingState -> {
                    // While loading, the whole section is hidden, and it is shown again by
                    // showItemsList or the empty branch.
                    binding.root.visibility = View.GONE
                    binding.subtitleText.visibility = View.INVISIBLE
                }
                is ViewState.LoadedState -> {
                    // Content type 1 shows stations, 2 shows podcasts
                    val items = when(contentType) {
                        1 -> viewState.data.stations
                        2 -> viewState.data.podcasts
                        else -> listOf()
                    }
                    showItemsList(items)

                    // Selection is reapplied after setItems so the currently playing item stays
                    // marked in the new list.
                    adapter?.updateSelection(hasContent, pageState)
                }
                is ViewState.EmptyState -> {
                    binding.imageButton.visibility = View.INVISIBLE
                    binding.subtitleText.text = getString(R.string.error_items_history_search)
                    binding.subtitleText.visibility = View.VISIBLE
                    // The list is cleared rather than kept, so stale results from an earlier query
                    // do not remain under the error text.
                    adapter?.apply {
                        setItems(context, listOf())
                        updateSelection(hasContent, pageState)
                    }

                    binding.root.visibility = View.VISIBLE
                }
            }
        }

        viewModel.mediaEventsLiveData.observe(viewLifecycleOwner) { listState ->
            hasContent = listState.isPlaying
            pageState = listState.currentPlayable

            adapter?.updateSelection(hasContent, pageState)
        }

        viewModel.uiEventsLiveData.observe(viewLifecycleOwner) { event ->
            when(event) {
                is ScreenEvent.UserSelectableChanged -> {
                    // The grid preference defaults to true, so rows are rebound only when the user
                    // has switched to list mode.
                    if (!PreferenceHelper.getBoolean(requireContext(), R.string.listing_type_grid_key, true)) {
                        adapter?.notifyAllChanged()
                    }
                }
                is ScreenEvent.ListPresentationTypeChanged -> { updateAdapter() }
            }
        }
    }


    private fun onReady() {
        // The name aside, the check is for the CREATED state, and a detached fragment counts as
        // not ready.
        val isStarted = activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.CREATED) ?: false

        // The initialized flag makes repeated onReady calls for the same view do nothing, so
        // LiveData observers are not registered twice.
        if (isStarted && view != null && !initialized) {
            observeData()

            initialized = true
            // The flag is reset through runOnViewLifecycle so that a recreated view registers its
            // observers again.
            runOnViewLifecycle { initialized = false }
        }
    }

    private fun setupViews() {
        binding.titleText.run {
            text = when(contentType) {
                1 -> getString(R.string.title_search_stations)
                2 -> getString(R.string.title_search_podcasts)
                else -> ""
            }
        }

        // The content type, not a list position, is passed, so the ViewModel learns which result
        // section was chosen.
        binding.imageButton.setOnClickListener { viewModel.selectItemAt(contentType) }
    }

    private fun setupAdapter() {
        val context: Context = requireContext()
        val adapter = AdapterFactory.bindSearchList(context, binding.resultsShortList).apply {
            listener = (object : SearchResultsAdapter.OnItemActionListener {
                override fun onItemClicked(section: Int, position: Int, item: MediaItem) =
                    viewModel.onItemClicked(position, item)
                override fun onFavoriteChanged(item: MediaItem) = viewModel.toggleFavorite(item)
            })
        }

        // The adapter is bound to this view's RecyclerView, so its ads are released and the
        // reference is dropped through runOnViewLifecycle.
        runOnViewLifecycle {
            this.adapter?.releaseAds()
            this.adapter = null
        }

        this.adapter = adapter
        updateAdapter()
    }

    private fun updateAdapter() {
        adapter?.apply {
            // Grid mode is read from preferences on every call, so a ListPresentationTypeChanged
            // event picks up the new setting.
            gridMode = PreferenceHelper.getBoolean(requireContext(), R.string.listing_type_grid_key, true)
            refreshItems(requireContext())
        }
    }

    fun showItemsList(listItems: List<MediaItem>) {
        // Only the first ten items are shown. For example, 25 stations show 10 rows with the
        // button visible, while exactly 10 show all of them with the button invisible.
        binding.imageButton.visibility = if (listItems.size > 10) View.VISIBLE else View.INVISIBLE
        adapter?.setItems(requireContext(), listItems.take(10))
        binding.subtitleText.apply {
            text = getString(R.string.title_search_results)
            // The results subtitle appears only for an empty list and is removed from layout
            // otherwise.
            visibility = if (listItems.isEmpty()) View.VISIBLE else View.GONE
        }

        binding.root.visibility = View.VISIBLE
    }

}
