package com.tordato.countryradios.screens.search

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.BaseApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.SearchDynamicHeaderView
import com.tordato.countryradios.fragments.SearchResultsFullFragment
import com.tordato.countryradios.screens.MainScreens
import com.tordato.countryradios.screens.main.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Search stations and podcasts, their short and full results, and the click feedback. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private val screens = MainScreens()

    @After
    fun stop() = screens.close()

    @Test
    fun typedTextGivesShortAndFullResultsAndAClickIsReportedToTheServer() {
        // the searches the app logs to its games (the app's own games repository logs nothing)
        val logged = CopyOnWriteArrayList<String>()
        val app = BaseApplication.getInstance()
        val games = app.gamesRepository
        BaseApplication::class.java.getDeclaredField("gamesRepository").apply { isAccessible = true }
            .set(app, object : GamesRepository by games { override fun logSearch(query: String) { logged += query } })
        ViewModelProvider(screens.activity)[MainViewModel::class.java].onSearchBarClicked()
        assertTrue(screens.await { screens.fragment is SearchFragment })
        val search = screens.fragment!!.requireView()
        val text = search.findViewById<SearchDynamicHeaderView>(R.id.search_toolbar).getEditText()
        val stations = search.findViewById<View>(R.id.first_results_container).findViewById<RecyclerView>(R.id.results_short_list)
        val podcasts = search.findViewById<View>(R.id.second_results_container).findViewById<RecyclerView>(R.id.results_short_list)
        fun type(query: String) {
            text.setText(query)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the typing pause
        }

        // blank text searches nothing
        type("   ")
        assertEquals(0, screens.items(stations).size)

        // a query without hits says so in both sections
        type("zzqx")
        val none = listOf(R.id.first_results_container, R.id.second_results_container).map { search.findViewById<View>(it).findViewById<TextView>(R.id.subtitle_text) }
        assertTrue(screens.await { none.all { it.visibility == View.VISIBLE } })
        assertEquals(listOf("No results", "No results"), none.map { it.text.toString() })

        // "o": 21 stations (10 shown, and a "more" button), 3 podcasts
        type("o")
        assertTrue(screens.await { screens.items(stations).size == 10 && screens.items(podcasts).size == 3 })
        assertTrue("o" in logged)
        val more = search.findViewById<View>(R.id.first_results_container).findViewById<View>(R.id.image_button)
        assertEquals(View.VISIBLE, more.visibility)
        more.performClick()
        assertTrue(screens.await { screens.fragment is SearchResultsFullFragment })
        val full = screens.fragment!!.requireView().findViewById<RecyclerView>(R.id.results_full_list)
        assertTrue(screens.await { screens.items(full).size == 21 })

        val first = screens.items(full).first() as com.garlano.mytuner.dataprovider.db.objects.Radio
        screens.click(full, 0)
        assertTrue(screens.await { screens.server.receivedSearchFeedback().isNotEmpty() })
        val feedback = screens.server.receivedSearchFeedback().single()
        assertEquals(1, (feedback["clicked_result_number"] as Number).toInt())
        assertEquals("radio", feedback["clicked_object_type"])
        assertEquals(first.id, (feedback["clicked_object_id"] as Number).toLong())
    }
}
