package com.tordato.countryradios.screens.world.bycountry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.tordato.countryradios.databinding.RecyclerListBinding
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemAdapter
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount
import com.tordato.countryradios.screens.world.bygenre.WorldPlayablesByGenreDirections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The other countries with their station counts; a country opens its stations. */
class WorldPlayablesByCountryFragment : Fragment() {

    private var binding: RecyclerListBinding? = null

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
                    WorldPlayablesByGenreDirections.actionToFilterList(genreId = null, countryId = item.id.toString(), argName = item.name)
                )
            }
        })
        binding?.rvList?.layoutManager = LinearLayoutManager(requireContext())
        binding?.rvList?.adapter = adapter

        viewLifecycleOwner.lifecycleScope.launch {
            val countries = withContext(Dispatchers.IO) {
                runCatching { ContentRepository(LocationUseCase.instance).getRadioGenreItems().filterNotNull() }.getOrNull()
            }
            val binding = binding ?: return@launch
            binding.progressBar.visibility = View.GONE
            binding.emptyText.visibility = if (countries.isNullOrEmpty()) View.VISIBLE else View.GONE
            adapter.setItems(countries.orEmpty().map { SimpleItemWithCount(it.id, it.name, it.stationsCount) })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
