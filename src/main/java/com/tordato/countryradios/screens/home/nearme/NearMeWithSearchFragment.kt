/*
 * Inflates a dynamic header and wires its controls. The binding is kept after onCreateView so that
 * setupHeader, run from onViewCreated, can reach the header. The settings button records an app
 * start with the games repository and then navigates to preferences. Search clicks go to the
 * activity-shared MainViewModel, and the listing type control starts from the stored type and
 * reports changes to ListingTypeManager.
 */
package com.tordato.countryradios.screens.home.nearme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import com.tordato.countryradios.NavigationDirections
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.databinding.DynamicHeaderBinding
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeManager
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeResolver
import com.tordato.countryradios.screens.main.MainViewModel

class NearMeWithSearchFragment : Fragment() {

    /**
     * activityViewModels returns the instance held by the host activity, so search clicks reach
     * the MainViewModel that the activity's other screens share.
     */
    private val viewModel: MainViewModel by activityViewModels()
    private val analytics: Analytics by lazy { BaseApplication.getInstance().analyticsManager }
    private val gamesRepository: GamesRepository by lazy { BaseApplication.getInstance().gamesRepository }

    private var binding: DynamicHeaderBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DynamicHeaderBinding.inflate(inflater, container, false).also {
            this.binding = it
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupHeader()
    }

    /**
     * checkNotNull throws IllegalStateException if this runs before onCreateView has set binding.
     */
    private fun setupHeader(): MainActivityDynamicHeader = with(checkNotNull(binding)) {
        this.header.apply {
            btnSettings.setOnClickListener {
                gamesRepository.trackAppStarted()
                val directions = NavigationDirections.actionGlobalToPreferences()
                // this@apply is the header view, so the nav controller is looked up from the
                // hierarchy the header sits in.
                Navigation.findNavController(this@apply).navigate(directions)
            }

            setOnSearchClickListener { viewModel.onSearchBarClicked() }

            val context = requireActivity().application
            val changeListing = ListingTypeManager(context, analytics)
            listingType.setOnListTypeSelected(changeListing::applyListingType)

            val currentType = ListingTypeResolver.getListingType(context)
            listingType.setListType(currentType == ListingType.GRID, false)
        }
    }
}
