package com.tordato.countryradios.screens.home.recents

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.RecyclerListBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeResolver
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel

/**
 * The home tab of recently played stations; a tap plays the station again.
 */
class RecentsFragment : Fragment() {

    private var binding: RecyclerListBinding? = null
    private var adapter: TabItemAdapter? = null
    private val viewModel: RecentsViewModel by viewModels()
    private val mainViewModel: MainViewModel by activityViewModels()

    private val listingReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) = applyListingType()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val newBinding = RecyclerListBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        adapter = AdapterFactory.bindHomeList(requireContext(), binding.rvList).apply {
            setListener(object : TabItemAdapter.OnItemClickListener<MediaItem> {
                override fun onItemSelected(mediaItem: MediaItem) {
                    viewModel.toggleFavorite(mediaItem)
                }

                override fun onItemClicked(mediaItem: MediaItem) {
                    mainViewModel.onItemClicked(mediaItem, "HOMETAB:RECENTS")
                }

                override fun onClearSelection() {}
            })
        }
        applyListingType()
        viewModel.state.observe(viewLifecycleOwner) { state ->
            binding.progressBar.visibility = if (state is ViewState.LoadingState) View.VISIBLE else View.GONE
            when (state) {
                is ViewState.LoadedState -> {
                    adapter?.setItems(requireContext(), state.data)
                    binding.emptyText.visibility = if (state.data.isEmpty()) View.VISIBLE else View.GONE
                }
                is ViewState.EmptyState -> binding.emptyText.visibility = View.VISIBLE
                else -> binding.emptyText.visibility = View.GONE
            }
        }
    }

    /** The list follows the grid/list choice (grid when never set), as its sibling tabs do. */
    private fun applyListingType() {
        adapter?.apply {
            gridMode = ListingTypeResolver.getListingType(requireActivity().application) == ListingType.GRID
            refreshItems(requireContext())
        }
    }

    override fun onStart() {
        super.onStart()
        BroadcastHelper.registerReceiver(requireContext(), listingReceiver, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
    }

    override fun onStop() {
        super.onStop()
        BroadcastHelper.unregisterReceiver(requireContext(), listingReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Recents change whenever something is played elsewhere, so the list is read again.
        viewModel.loadRecents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
        binding = null
    }
}
