package com.tordato.countryradios.screens.locals

import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.MainScreens
import com.tordato.countryradios.screens.regions.RegionsListFragment
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stations tab, its regions then a region's stations. */
@RunWith(RobolectricTestRunner::class)
class LocalsRegionsTest {

    private val screens = MainScreens()

    @After
    fun stop() = screens.close()

    @Test
    fun theStationsTabLeadsToTheRegionsAndARegionToItsStations() {
        screens.activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
            .selectedItemId = R.id.locals_nav_graph
        // the bundled catalogue has several radio lists: the proxy goes on to the regions
        assertTrue(screens.await { screens.fragment is RegionsListFragment })
        val regions = screens.fragment!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(screens.await { (regions.adapter?.itemCount ?: 0) > 0 })

        // a second tap while the first one navigates is ignored
        screens.click(regions, 0)
        regions.findViewHolderForAdapterPosition(0)?.itemView?.performClick()
        screens.idle()
        assertEquals(R.id.regionDetailFragment, screens.navController.currentDestination!!.id)
        assertEquals(R.id.fragment_regions, screens.navController.previousBackStackEntry!!.destination.id)
        val detail = screens.fragment as RegionDetailFragment
        assertTrue(screens.await { (detail.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount ?: 0) > 0 })
    }
}
