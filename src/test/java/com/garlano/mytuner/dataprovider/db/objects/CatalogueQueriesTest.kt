package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/** Browse queries over the bundled catalogue (src/main/sql/ituner.sql). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the app's own start opens the database too
class CatalogueQueriesTest {
    private val session: DaoSession = DatabaseManager.createDaoSession(RuntimeEnvironment.getApplication())

    @After
    fun close() = session.database.close()

    private fun ids(radios: List<Radio>) = radios.map { it.radioId }

    @Test
    fun byCountryListsVisibleRadiosInOrd() {
        val us = Country.getByCode(session, "us")!!
        assertEquals(listOf(1L, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12), ids(Radio.getRadiosByCountry(session, us.id, -1)))
        assertEquals(11L, Radio.countByCountry(session, us.id))
    }

    @Test
    fun byGenreCountsAndListsRadiosOutsideTheCountry() {
        val pop = 1L
        assertEquals(5L, Radio.countByGenre(session, 1, pop))
        assertEquals(listOf(17L), ids(Radio.getRadiosByCountryGenre(session, 1, pop, 3)))
        assertEquals(listOf("Canada", "Finland", "Japan", "Portugal"),
                Country.loadCountriesWithVisibleRadios(session, 1).map { it.name })
    }

    @Test
    fun regionListsFollowTheirOwnRank() {
        assertEquals(listOf("California", "New York", "Texas"), RadioList.getAllRadioLists(session).map { it.name })
        assertEquals(listOf(9L, 8, 2, 1), ids(Radio.getRadiosInRadioList(session, 1, -1)))
        // a limit keeps the list's first ones
        assertEquals(listOf(10L, 5), ids(Radio.getRadiosInRadioList(session, 2, 2)))
    }

    @Test
    fun nearMeOrdersByDistanceWithCityAndFrequency() {
        val nearest = Radio.getClosest(session, Location2(37.7, -122.4), 3)
        assertEquals(listOf(2L, 9, 1), ids(nearest))
        assertEquals("San Francisco - 98.5 FM", nearest[0].getSubTitle(null))
        assertEquals("Toronto - 104.5 FM", Radio.getById(session, 13)!!.getSubTitle(null))
        assertEquals("fi", Country.getNearest(session, Location2(60.2, 24.9))!!.code)
    }

    @Test
    fun topRadiosNearTheUserComeFromTheirState() {
        val houston = Location2(29.7, -95.3)
        assertEquals(listOf(6L, 7, 12), ids(Radio.getRadiosNearOrInCountry(session, 1, houston, 20)))
        // outside the country: the whole country list
        assertEquals(4, Radio.getRadiosNearOrInCountry(session, 4, houston, 20).size)
    }
}
