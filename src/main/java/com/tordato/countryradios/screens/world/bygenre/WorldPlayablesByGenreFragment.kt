package com.tordato.countryradios.screens.world.bygenre

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.RecyclerListBinding
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemAdapter
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount

/** The genres with their station counts; a genre opens its stations. */
class WorldPlayablesByGenreFragment : Fragment() {

    private var binding: RecyclerListBinding? = null
    private val viewModel: WorldPlayablesByGenreViewModel by viewModels {
        WorldPlayablesByGenreViewModel.Factory(ContentRepository(LocationUseCase.instance))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val newBinding = RecyclerListBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = SimpleItemAdapter(object : SimpleItemAdapter.OnItemClickListener {
            override fun onItemClick(item: SimpleItemWithCount, position: Int) {
                findNavController().navigate(
                    WorldPlayablesByGenreDirections.actionToFilterList(
                        genreId = item.id.toString(),
                        countryId = null,
                        argName = item.name,
                    )
                )
            }
        })
        binding?.rvList?.layoutManager = LinearLayoutManager(requireContext())
        binding?.rvList?.adapter = adapter

        viewModel.state.observe(viewLifecycleOwner) { state ->
            val binding = binding ?: return@observe
            binding.progressBar.visibility = if (state is ViewState.LoadingState) View.VISIBLE else View.GONE
            binding.emptyText.visibility = if (state is ViewState.EmptyState<*>) View.VISIBLE else View.GONE
            if (state is ViewState.LoadedState<*>) {
                @Suppress("UNCHECKED_CAST")
                adapter.setItems(state.data as List<SimpleItemWithCount>)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
