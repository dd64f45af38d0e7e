/*
 * Shows a placeholder layout while the graph-scoped view model checks whether local radios exist,
 * then navigates away. It takes the secondary route when the check yields true and the primary
 * route otherwise. The navigation controller is looked up once on attach and captured by the
 * observer.
 */
package com.tordato.countryradios.screens.locals

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.tordato.countryradios.R

class LocalsProxyFragment : Fragment() {

    /**
     * Scoped to the locals navigation graph, so fragments in that graph share one instance and its
     * availability check is not repeated.
     */
    private val viewModel by navGraphViewModels<LocalsViewModel>(R.id.locals_nav_graph) {
        LocalsViewModel.LocalsViewModelFactory(ContentRepository(LocationUseCase.instance))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val navController = findNavController()
        // Leave this screen for the destination matching the availability result
        viewModel.available.observe(this, Observer {
            navController.navigate(
                if (it) LocalsNavigationActions.secondaryRoute() else LocalsNavigationActions.primaryRoute()
            )
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_locals_proxy, container, false)
}
