package com.tordato.countryradios.screens.world

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.MainScreens
import com.tordato.countryradios.screens.world.bycountry.WorldPlayablesByCountryFragment
import com.tordato.countryradios.screens.world.bygenre.WorldPlayablesByGenreFragment
import com.tordato.countryradios.screens.world.filterlist.WorldPlayablesFilterListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The world screen, its top stations by genre and by country. */
@RunWith(RobolectricTestRunner::class)
class WorldTest {

    private val screens = MainScreens()

    @After
    fun stop() = screens.close()

    private fun list(): RecyclerView = screens.fragment!!.requireView().findViewById(R.id.rv_list)

    @Test
    fun theWorldScreenOpensTheGenresAndTheCountriesAndACountryItsStations() {
        screens.navController.navigate(R.id.worldFragment)
        assertTrue(screens.await { screens.fragment is WorldFragment })
        val categories = list()
        screens.click(categories, 0)
        assertTrue(screens.await { screens.fragment is WorldPlayablesByGenreFragment })
        assertTrue(screens.await { (list().adapter?.itemCount ?: 0) > 0 })
        screens.click(list(), 0)
        assertTrue(screens.await { screens.fragment is WorldPlayablesFilterListFragment })
        assertTrue(screens.await { screens.fragment!!.requireView().findViewById<View>(R.id.progress_bar).visibility == View.GONE })

        screens.navController.popBackStack(R.id.worldFragment, false)
        assertTrue(screens.await { screens.fragment is WorldFragment })
        screens.click(list(), 1)
        assertTrue(screens.await { screens.fragment is WorldPlayablesByCountryFragment })
        assertTrue(screens.await { (list().adapter?.itemCount ?: 0) > 0 })
        // the row's count is the number of stations the country's list shows
        val first = ContentRepository(LocationUseCase.instance).getRadioGenreItems().first()!!
        screens.click(list(), 0)
        assertTrue(screens.await { screens.fragment is WorldPlayablesFilterListFragment })
        assertTrue(screens.await { screens.items(list()).size.toLong() == first.stationsCount })
        assertEquals(first.name, screens.activity.title)
    }
}
