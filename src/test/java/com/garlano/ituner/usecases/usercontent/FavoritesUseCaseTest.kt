package com.garlano.ituner.usecases.usercontent

import com.garlano.ituner.BaseApplication
import com.garlano.ituner.BaseApplicationTest
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplicationTest.TestApp::class)
class FavoritesUseCaseTest {

    @Test
    fun favouritesAndRecentsAreKeptInTheUsersLists() {
        val app = BaseApplication.instance
        val repository = UserContentRepository()
        val favorites = FavoritesUseCase(repository, PodcastRepository, app.analyticsManager)
        val (first, second) = listOf(1L, 2L).map { Radio.getById(app.daoSession, it)!! }

        assertTrue(favorites.toggleFavorite(first))
        favorites.setFavorite(second, true)
        // the newest favourite first
        assertEquals(listOf(2L, 1L), repository.userItems.map { it.mediaItem.objectId })
        assertTrue(favorites.removeFavorite(first))
        assertFalse(favorites.isFavorite(first))
        assertEquals(listOf(2L), repository.userItems.map { it.mediaItem.objectId })

        // a play from the recents counts as a zapping when it changes the radio
        assertTrue(favorites.recordRecent(first))
        assertFalse(favorites.recordRecent(first))
        assertTrue(favorites.recordRecent(second))
        assertEquals(setOf(1L, 2L), repository.userItemsByName.map { it.mediaItem.objectId }.toSet())
        // favourites and recents are apart
        assertEquals(listOf(2L), repository.userItems.map { it.mediaItem.objectId })
    }
}
