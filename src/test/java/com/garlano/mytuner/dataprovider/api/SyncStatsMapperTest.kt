package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.HistoryItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableWrapper
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.SongEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** Stored events come back in the upload rows under their own names. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the app's own start opens the database too
class SyncStatsMapperTest {
    private val session: DaoSession = DatabaseManager.createDaoSession(RuntimeEnvironment.getApplication())

    @After
    fun close() = session.database.close()

    @Test
    fun songStatsCarryTheRawMetadataUnderMetadata() {
        SongEvent.saveEvent(session, 3, 77, "Artist - Song", false, false, Date(0))
        val row = SyncStatsMapper.getSongStats(session)!!.single()
        assertEquals("Artist - Song", row["metadata"])
        assertEquals(3L, row["radio_id"])
        assertNotEquals("Artist - Song", row["end_date"])
    }

    @Test
    fun playbackStatsCarryTheRadioStreamAndSource() {
        val wrapper = Radio.getById(session, 2)!!.streams.first()
        wrapper.recordBegin()
        wrapper.setPrepared(true)
        wrapper.recordPrepared()
        HistoryItem.insertSuccessfulHistory(wrapper, session, "near_me")
        val row = SyncStatsMapper.getPlaybackStats(session)!!.single()
        assertEquals(2L, row["radio_id"])
        assertEquals(21L, row["stream_id"])
        assertEquals("near_me", row["source"])
        assertEquals(true, row["success"])
    }
}
