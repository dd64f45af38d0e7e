package com.garlano.ituner.media.service2.dependencies.metadata

import android.os.Looper
import com.garlano.ituner.media.player.EqualizerController
import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.mytunercustomplayer.equalizer.Equalizer3
import com.garlano.mytunercustomplayer.exoplayer.ExoPlayerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TrackMetadataSourceTest {

    /** One ICY radio response: 2 s of 8 kHz 16-bit WAV, a StreamTitle block every 8000 bytes. */
    private fun icyResponse(title: String): ByteArray {
        val pcm = 16000
        val wav = ByteBuffer.allocate(44 + pcm * 2).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm * 2).array()
        val meta = "StreamTitle='$title';".toByteArray()
        val blocks = (meta.size + 15) / 16
        val out = ByteArrayOutputStream()
        out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\nicy-metaint: 8000\r\n\r\n".toByteArray())
        for (off in wav.indices step 8000) {
            out.write(wav, off, minOf(8000, wav.size - off))
            if (off + 8000 > wav.size) break
            out.write(blocks)
            out.write(meta.copyOf(blocks * 16))
        }
        return out.toByteArray()
    }

    @Test
    fun streamTitlesOfTheLocalPlayerBecomeTrackMetadata() {
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        val body = icyResponse("The Pines - Frozen Road")
        thread {
            server.accept().use { s ->
                val input = s.getInputStream().bufferedReader()
                while (input.readLine()?.isNotEmpty() == true) Unit
                s.getOutputStream().write(body)
            }
        }
        val context = RuntimeEnvironment.getApplication()
        val player = LocalRemotePlayer(context, ExoPlayerAdapter(context, Equalizer3(), true), null)
        val received = CopyOnWriteArrayList<TrackMetadata>()
        val subscription = TrackMetadataSource.load(player, 1, "fi", null, "app").subscribe { received += it }

        player.playItem(EqualizerController.PlaybackItem("http://127.0.0.1:${server.localPort}/live", "Radio", "", ""))
        val deadline = System.currentTimeMillis() + 15_000
        while (received.none { !it.isIncomplete } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        subscription.dispose()
        player.release()
        server.close()

        val song = received.first { !it.isIncomplete }
        assertEquals(listOf("The Pines", "Frozen Road", "ICY"), listOf(song.artist, song.song, song.debugSource))
    }
}
