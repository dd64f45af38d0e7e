package com.garlano.ituner.media.service2.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.media.service2.session.mapping.PlaybackInfo
import com.garlano.itunerlib.StringResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundNotificationHelperTest {
    class PlaybackService : Service() {
        override fun onBind(intent: Intent?) = null
    }

    private fun state(state: Int) = PlaybackStateCompat.Builder().setState(state, 0, 1f).build()

    @Test
    fun playingIsForegroundWithPauseAndPausedStaysWithPlay() {
        val service = Robolectric.setupService(PlaybackService::class.java)
        val session = MediaSessionCompat(service, "test")
        val helper = ForegroundNotificationHelper(service, MediaNotificationBuilder(service, session.sessionToken))
        val info = PlaybackInfo(MediaSessionMapping.RadioId(1), "Sunset Pop 101", "The Pines - Frozen Road", "")

        helper.showNotification(state(PlaybackStateCompat.STATE_PLAYING), info)
        val playing = shadowOf(service).lastForegroundNotification
        assertTrue(helper.isInForeground)
        assertEquals("Sunset Pop 101", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("The Pines - Frozen Road", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(service.getString(StringResources.pause), playing.actions.single().title.toString())

        helper.updateNotification(state(PlaybackStateCompat.STATE_PAUSED), info)
        assertFalse(helper.isInForeground)
        val manager = service.getSystemService(NotificationManager::class.java)
        val paused = shadowOf(manager).allNotifications.single()
        assertEquals(service.getString(StringResources.play), paused.actions.single().title.toString())
        session.release()
    }
}
