package com.tordato.countryradios.screens.world

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.tordato.countryradios.databinding.RecyclerListBinding

/**
 * The world screen: its two categories, top stations by genre and by country, each opening its
 * own list.
 */
class WorldFragment : Fragment() {

    private var binding: RecyclerListBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val newBinding = RecyclerListBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.progressBar.visibility = View.GONE
        binding.rvList.layoutManager = LinearLayoutManager(requireContext())
        binding.rvList.adapter = CategoryAdapter { category ->
            when (category) {
                Category.TOP_BY_GENRE -> findNavController().navigate(WorldDirections.actionToTopByGenre())
                Category.TOP_BY_COUNTRY -> findNavController().navigate(WorldDirections.actionToTopByCountry())
                Category.UNDEFINED -> {}
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
