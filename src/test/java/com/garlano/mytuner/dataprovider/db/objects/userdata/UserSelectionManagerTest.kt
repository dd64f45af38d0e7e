package com.garlano.mytuner.dataprovider.db.objects.userdata

import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Radio
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the app's own start opens the database too
class UserSelectionManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val session: DaoSession = DatabaseManager.createDaoSession(context)

    @After
    fun close() = session.database.close()

    private fun radio(id: Long) = Radio.getById(session, id)!!
    private fun favorites() = UserSelectionManager.loadFavorites(session).map { it.mediaItem.objectId }

    @Test
    fun favoritesAddToggleRemoveAndReorder() {
        UserSelectionManager.addFavorite(context, session, radio(1))
        UserSelectionManager.addFavorite(context, session, radio(2))
        assertTrue(UserSelectionManager.toggleFavorite(context, session, radio(3)))
        // the newest favourite has the highest ordinal and comes first
        assertEquals(listOf(3L, 2, 1), favorites())

        assertFalse(UserSelectionManager.toggleFavorite(context, session, radio(2)))
        assertFalse(UserSelectionManager.isFavorite(session, radio(2)))
        assertEquals(listOf(3L, 1), favorites())

        val reordered = UserSelectionManager.loadFavorites(session).map { it.copy(ordinal = it.ordinal * -1) }
        UserSelectionManager.updateFavorites(context, session, listOf(1L, 3L), reordered)
        assertEquals(listOf(1L, 3), favorites())
    }

    @Test
    fun recentsKeepTheLatestNinePerType() {
        for (id in 1L..12L) {
            if (id != 11L) UserSelectionManager.addRecent(context, session, radio(id))
        }
        assertEquals(9, UserSelectionManager.loadRecent(session).size)
        assertEquals(0, UserSelectionManager.loadFavorites(session).size)
    }
}
