package com.tordato.countryradios.screens.world.filterlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.FavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.RecyclerListBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel

/**
 * The stations of one genre or one country (the arguments name which); a tap plays, the heart
 * toggles the favourite.
 */
class WorldPlayablesFilterListFragment : Fragment() {

    private var binding: RecyclerListBinding? = null
    private val args by lazy { WorldPlayablesFilterListFragmentArgs.fromBundle(requireArguments()) }
    private val mainViewModel: MainViewModel by activityViewModels()
    private val favoritesUseCase by lazy {
        FavoritesUseCase(
            UserContentRepository(),
            PodcastRepository,
            BaseApplication.getInstance().analyticsManager,
        )
    }
    private val viewModel: WorldPlayablesFilterListViewModel by viewModels {
        WorldPlayablesFilterListViewModel.Factory(ContentRepository(LocationUseCase.instance), favoritesUseCase)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val newBinding = RecyclerListBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().title = args.argName
        val adapter = AdapterFactory.bindHomeList(requireContext(), binding!!.rvList)
        adapter.setListener(object : TabItemAdapter.OnItemClickListener<MediaItem> {
            override fun onItemSelected(mediaItem: MediaItem) {
                favoritesUseCase.toggleFavorite(mediaItem)
            }

            override fun onItemClicked(mediaItem: MediaItem) {
                mainViewModel.onItemClicked(mediaItem, null)
            }

            override fun onClearSelection() {}
        })

        viewModel.state.observe(viewLifecycleOwner) { state ->
            val binding = binding ?: return@observe
            binding.progressBar.visibility = if (state is ViewState.LoadingState) View.VISIBLE else View.GONE
            binding.emptyText.visibility = if (state is ViewState.EmptyState<*>) View.VISIBLE else View.GONE
            if (state is ViewState.LoadedState<*>) {
                @Suppress("UNCHECKED_CAST")
                adapter.setItems(requireContext(), (state.data as List<MediaItem?>).filterNotNull())
            }
        }
        if (savedInstanceState == null) {
            viewModel.loadItems(args.genreId?.toLongOrNull(), args.countryId?.toLongOrNull())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
