package com.tordato.countryradios

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.mytuner.apiserver.CatalogueServer
import com.tordato.countryradios.common.miniplayer.MiniPlayerFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Path

/**
 * The start command (README "Start"): the replacement server, then the app from its manifest
 * (Application, launcher, main screen); prints what the screen shows, taps a station of the first
 * home tab and prints the mini player playing it; saves target/start-screen.png. Not part of `mvn test` (no Test suffix).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [SessionBridge.Session::class, SessionBridge.Controller::class, SessionBridge.Controls::class, SessionBridge.PacedAudioTrack::class])
class AppStart {

    @Test
    fun start() {
        CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), null).use { server ->
            val main = AppRun.start(server)
            AppRun.waitFor { AppRun.shownList(main) != null }
            println("=== Main screen\n" + AppRun.texts(main).joinToString("\n"))

            val list = AppRun.shownList(main)!!
            val station = list.getChildAt(minOf(1, list.childCount - 1))
            val name = AppRun.texts(station).first()
            station.performClick()
            val player = main.supportFragmentManager.fragments.filterIsInstance<MiniPlayerFragment>().first().miniPlayer!!
            AppRun.waitFor { player.tvTitle.text == name && AppRun.session.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
            val state = if (AppRun.session.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) "playing" else "not playing: ${AppRun.session.playbackState}"
            println("=== Tapped \"$name\"; mini player ($state):\n" + AppRun.texts(player).joinToString("\n"))

            val root = main.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start-screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("=== Screenshot: ${png.absolutePath}")
        }
    }
}
