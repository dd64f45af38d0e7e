package com.tordato.countryradios.screens.home.nearme

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.garlano.ituner.location.LocationHelper
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.RecyclerListBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeResolver
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel
import kotlinx.coroutines.launch

/**
 * The home tab of stations near the user. Without a location the user is asked once for the
 * location permission; the list is loaded again with the answer. With the permission the device's
 * location is asked for, and the list is loaded again when it arrives.
 */
class NearMeFragment : Fragment() {

    private var binding: RecyclerListBinding? = null
    private var adapter: TabItemAdapter? = null
    private val viewModel: NearMeViewModel by viewModels { NearMeViewModel.NearMeViewModelFactory() }
    private val mainViewModel: MainViewModel by activityViewModels()

    /** The permission is asked once per screen; a refusal then shows the empty text. */
    private var permissionAsked = false

    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        viewModel.loadNearbyStations(result.values.any { it })
        LocationHelper.onLocationPermissionResult(requireActivity(), result.keys.toTypedArray(),
            result.values.map { if (it) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == "com.garlano.mytuner.location.LOCATION_UPDATED") viewModel.loadNearbyStations(hasLocationPermission())
            else applyListingType()
        }
    }

    private fun hasLocationPermission(): Boolean = listOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    ).any { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }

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
                    (mediaItem as? Radio)?.let { viewModel.toggleFavorite(it) }
                }

                override fun onItemClicked(mediaItem: MediaItem) {
                    mainViewModel.onItemClicked(mediaItem, "HOMETAB:NEAR_ME")
                }

                override fun onClearSelection() {}
            })
        }
        applyListingType()

        viewModel.state.observe(viewLifecycleOwner) { state -> render(state) }
        viewModel.loadNearbyStations(hasLocationPermission())
        if (hasLocationPermission()) {
            val context = requireContext().applicationContext
            lifecycleScope.launch { runCatching { LocationHelper.fetchCurrentLocation(context, 5_000L) } }
        }
    }

    /** The list follows the header's grid/list choice (grid when never set). */
    private fun applyListingType() {
        adapter?.apply {
            gridMode = ListingTypeResolver.getListingType(requireActivity().application) == ListingType.GRID
            refreshItems(requireContext())
        }
    }

    override fun onStart() {
        super.onStart()
        BroadcastHelper.registerReceiver(requireContext(), receiver,
            "com.garlano.mytuner.location.LOCATION_UPDATED", "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
    }

    override fun onStop() {
        super.onStop()
        BroadcastHelper.unregisterReceiver(requireContext(), receiver)
    }

    private fun render(state: LocationState) {
        val binding = binding ?: return
        binding.progressBar.visibility = if (state is LocationState.Loading) View.VISIBLE else View.GONE
        when (state) {
            LocationState.Loading -> binding.emptyText.visibility = View.GONE
            is LocationState.Success -> {
                adapter?.setItems(requireContext(), state.data)
                binding.emptyText.visibility = if (state.data.isEmpty()) View.VISIBLE else View.GONE
            }
            LocationState.RequestPermissionFirstTime -> if (!permissionAsked) {
                permissionAsked = true
                permissionRequest.launch(
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                )
            } else {
                binding.emptyText.setText(R.string.failed_to_receive_data)
                binding.emptyText.visibility = View.VISIBLE
            }
            LocationState.FailedLocation, is LocationState.FailedUnknown -> {
                binding.emptyText.setText(R.string.failed_to_receive_data)
                binding.emptyText.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
        binding = null
    }
}
