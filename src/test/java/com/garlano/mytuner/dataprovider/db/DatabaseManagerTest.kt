package com.garlano.mytuner.dataprovider.db

import android.database.sqlite.SQLiteDatabase
import com.garlano.mytuner.dataprovider.db.errors.DbError
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.SettingsHelper
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the app's own start opens the database too
class DatabaseManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val path get() = context.getDatabasePath("ituner.sqlite").absolutePath

    @Test
    fun firstRunCopiesTheBundledCatalogue() {
        assertEquals(DbError.DB_MISSING, DatabaseManager.checkDatabase(path))
        val session = DatabaseManager.createDaoSession(context)
        assertEquals(DbError.NO_ERRORS, DatabaseManager.checkDatabase(path))
        assertEquals("1.50", SettingsHelper.getSetting(session, "setting_key.database_version"))
        assertTrue(Radio.getTopRadios(session, 100).size > 20)
        session.database.close()
    }

    @Test
    fun wrongSchemaIsReplacedAndUserSelectionsAreKept() {
        val first = DatabaseManager.createDaoSession(context)
        UserSelectionManager.addFavorite(context, first, Radio.getById(first, 3)!!)
        first.database.execSQL("UPDATE settings SET value = '1.49' WHERE key = 'setting_key.database_version'")
        first.database.close()
        assertEquals(DbError.WRONG_SCHEMA, DatabaseManager.checkDatabase(path))

        val session = DatabaseManager.createDaoSession(context)
        assertEquals(DbError.NO_ERRORS, DatabaseManager.checkDatabase(path))
        assertEquals(listOf(3L), UserSelectionManager.loadFavorites(session).map { it.mediaItem.objectId })
        session.database.close()
    }

    @Test
    fun missingServerTimestampIsASettingsError() {
        DatabaseManager.createDaoSession(context).database.close()
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("DELETE FROM settings WHERE key = 'setting_key.server_timestamp'")
        }
        assertEquals(DbError.SETTINGS_ERROR, DatabaseManager.checkDatabase(path))
    }
}
