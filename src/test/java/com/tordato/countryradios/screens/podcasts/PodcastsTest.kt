package com.tordato.countryradios.screens.podcasts

import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.BaseApplication
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.AppRun
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.MainScreens
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The podcasts tab, a podcast's episodes and its favourite. */
@RunWith(RobolectricTestRunner::class)
class PodcastsTest {

    private val screens = MainScreens()

    @After
    fun stop() = screens.close()

    private fun openPodcasts(): RecyclerView {
        screens.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_dashboard
        assertTrue(screens.await { screens.fragment is PodcastsFragment })
        val list = screens.fragment!!.requireView().findViewById<RecyclerView>(R.id.rv_podcasts)
        assertTrue(screens.await { (list.adapter?.itemCount ?: 0) > 0 })
        return list
    }

    @Test
    fun theCountrysPodcastsAreListedAndATapOpensThePodcast() {
        val list = openPodcasts()
        val first = (list.adapter as TabItemAdapter).getValueAt(0) as MediaItem
        screens.click(list, 0)
        assertTrue(screens.await { screens.fragment is PodcastDetailFragment })
        assertEquals((first as Podcast).id, PodcastDetailFragmentArgs.fromBundle(screens.fragment!!.requireArguments()).argPodcast.id)
    }

    @Test
    fun aPodcastShowsItsEpisodesAndItsHeartTogglesTheFavourite() {
        val podcast = (openPodcasts().adapter as TabItemAdapter).getValueAt(0) as Podcast
        screens.navController.navigate(com.tordato.countryradios.CrNavGraphMainDirections.actionToPodcastDetailFragment(podcast))
        assertTrue(screens.await { screens.fragment is PodcastDetailFragment })
        val view = screens.fragment!!.requireView()
        val episodes = view.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(screens.await { (episodes.adapter?.itemCount ?: 0) > 0 })
        // a row's title lies beside the image and above the subtitle
        val row = AppRun.row(episodes, 0)
        fun place(id: Int) = row.findViewById<View>(id).let { Rect(it.left, it.top, it.right, it.bottom) }
        val title = place(R.id.title)
        assertTrue(!title.isEmpty && !Rect.intersects(title, place(R.id.image)) && !Rect.intersects(title, place(R.id.subtitle)))
        // a tap before the player has connected is ignored
        screens.click(episodes, 0)
        assertTrue(screens.fragment is PodcastDetailFragment)

        val menu = view.findViewById<Toolbar>(R.id.toolbar).menu
        val session = BaseApplication.getInstance().daoSession
        menu.performIdentifierAction(R.id.action_favorite, 0)
        assertTrue(UserSelectionManager.isFavorite(session, podcast))
        menu.performIdentifierAction(R.id.action_favorite, 0)
        assertFalse(UserSelectionManager.isFavorite(session, podcast))
    }
}
