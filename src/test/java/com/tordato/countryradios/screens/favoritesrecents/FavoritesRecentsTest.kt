package com.tordato.countryradios.screens.favoritesrecents

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.MainScreens
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeManager
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel
import com.tordato.countryradios.screens.reorderfavorites.ReorderFavoritesAdapter
import com.tordato.countryradios.screens.reorderfavorites.ReorderFavoritesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The library (favourites, recents, recommended), reordering and removing favourites. */
@RunWith(RobolectricTestRunner::class)
class FavoritesRecentsTest {

    private val screens = MainScreens()
    private val radios = Radio.getTopRadios(BaseApplication.getInstance().daoSession, 3)

    @After
    fun stop() = screens.close()

    private fun openLibrary(): View {
        screens.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            R.id.favorites_recents_nav_graph
        assertTrue(screens.await { screens.fragment is FavoritesRecentsFragment })
        return screens.fragment!!.requireView()
    }

    private fun ids(list: RecyclerView): List<String> {
        val adapter = list.adapter as TabItemAdapter
        return (0 until adapter.itemCount).mapNotNull { (adapter.getValueAt(it) as MediaItem?)?.mediaID }
    }

    @Test
    fun theLibraryShowsFavouritesRecentsAndRecommendedAndAFavouritePlays() {
        // played twice, it is one recent
        repeat(2) { UserContentRepository().addSelectable(radios[0]) }
        val library = openLibrary()
        val favorites = library.findViewById<View>(R.id.favorites_container).findViewById<RecyclerView>(R.id.results_short_list)
        val recents = library.findViewById<View>(R.id.recents_container).findViewById<RecyclerView>(R.id.results_short_list)
        val recommended = library.findViewById<View>(R.id.recommended_container).findViewById<RecyclerView>(R.id.results_short_list)
        assertTrue(screens.await { ids(recents) == listOf(radios[0].mediaID) && ids(recommended).isNotEmpty() })
        // no favourites yet: the empty text, and nothing to edit
        val favoritesView = library.findViewById<View>(R.id.favorites_container)
        assertTrue(screens.await { favoritesView.findViewById<View>(R.id.empty_message).visibility == View.VISIBLE })
        assertEquals(View.GONE, favoritesView.findViewById<View>(R.id.edit_favorites).visibility)

        // a favourite added elsewhere shows up; tapping it plays it
        UserContentRepository().setSelectable(radios[1], true)
        assertTrue(screens.await { ids(favorites) == listOf(radios[1].mediaID) })
        screens.click(favorites, 0)
        val event = ViewModelProvider(screens.activity)[MainViewModel::class.java].eventsLive.value
        assertEquals(MainViewModel.MainEvent.ClickedItem(radios[1], "FAVORITES"), event)
    }

    /** The home recents tab (the home's pages of a RECENTS tab): it follows the listing type, and its heart makes a favourite. */
    @Test
    fun theHomeRecentsTabFollowsTheListingTypeAndItsHeartMakesAFavourite() {
        UserContentRepository().addSelectable(radios[0])
        val tab = com.tordato.countryradios.screens.home.recents.RecentsFragment()
        screens.activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(screens.await { ids(list) == listOf(radios[0].mediaID) && (list.adapter as TabItemAdapter).gridMode })
        ListingTypeManager(screens.activity.application, BaseApplication.getInstance().analyticsManager).applyListingType(false)
        assertTrue(screens.await { !(list.adapter as TabItemAdapter).gridMode })
        screens.click(list, 0, R.id.ibRight)
        assertTrue(screens.await { UserContentRepository().isSelected(radios[0]) })
    }

    @Test
    fun aSavedOrderAndRemovalAreWhatTheLibraryAndTheNextEditShow() {
        radios.forEach { UserContentRepository().setSelectable(it, true) }
        openLibrary()
        fun favorites() = screens.fragment!!.requireView().findViewById<View>(R.id.favorites_container)
        fun shownIds() = ids(favorites().findViewById(R.id.results_short_list))
        assertTrue(screens.await { shownIds().size == 3 })
        val shown = shownIds()

        fun edit(size: Int): RecyclerView {
            favorites().findViewById<View>(R.id.edit_favorites).performClick()
            assertTrue(screens.await { screens.fragment is ReorderFavoritesFragment })
            val rows = screens.fragment!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            assertTrue(screens.await { rows.adapter!!.itemCount == size })
            return rows
        }
        fun order(rows: RecyclerView) = (rows.adapter as ReorderFavoritesAdapter).getItems().map { it.mediaItem.mediaID }
        fun close(button: Int) {
            screens.fragment!!.requireView().findViewById<View>(button).performClick()
            assertTrue(screens.await { screens.fragment is FavoritesRecentsFragment })
        }

        // a removal dropped with Cancel changes nothing
        var rows = edit(3)
        assertEquals(shown, order(rows))
        screens.click(rows, 0, R.id.card_button)
        close(R.id.button)
        assertTrue(screens.await { shownIds() == shown })

        // the first moved to the end in one fast drag, then the new first removed; Save
        rows = edit(3)
        (rows.adapter as ReorderFavoritesAdapter).moveItem(0, 2)
        screens.click(rows, 0, R.id.card_button)
        val saved = order(rows)
        assertEquals(listOf(shown[2], shown[0]), saved)
        close(R.id.second_button)
        assertTrue(screens.await { shownIds() == saved })
        assertEquals(saved, order(edit(2)))
    }
}
