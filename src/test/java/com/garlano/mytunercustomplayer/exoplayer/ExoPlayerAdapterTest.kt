package com.garlano.mytunercustomplayer.exoplayer

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.garlano.mytunercustomplayer.PlayerAdapter
import com.garlano.mytunercustomplayer.equalizer.Equalizer3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class ExoPlayerAdapterTest {

    /** 0.5 s of a 440 Hz tone, 8 kHz mono 16-bit PCM. */
    private fun wav(): ByteArray {
        val samples = 4000
        val buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buf.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        buf.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16)
        buf.put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) buf.putShort((8000 * Math.sin(2 * Math.PI * 440 * i / 8000)).toInt().toShort())
        return buf.array()
    }

    @Test
    fun preparesALocalStreamAndReportsIt() {
        val body = wav()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/tone.wav") { exchange ->
            exchange.responseHeaders.add("Content-Type", "audio/wav")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val events = mutableListOf<String>()
        val adapter = ExoPlayerAdapter(RuntimeEnvironment.getApplication(), Equalizer3(), true)
        adapter.setCallback(object : PlayerAdapter.PlaybackListener {
            override fun onStarted() { events += "started" }
            override fun onError(playerTag: String, what: Int, extra: Int) { events += "error $what" }
            override fun onLoadingChanged(loading: Boolean) { events += "loading $loading" }
            override fun onPlaybackStateChanged() { events += "state" }
            override fun onCompletion() { events += "completion" }
            override fun onPrepared() { events += "prepared" }
        })
        adapter.setStreamUrl("http://127.0.0.1:${server.address.port}/tone.wav", "title", "subtitle", "")
        adapter.startPlayback(false, -1)

        val deadline = System.currentTimeMillis() + 10_000
        while ("prepared" !in events && events.none { it.startsWith("error") } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(10)
        }

        assertEquals(events.toString(), "prepared", events.firstOrNull { it == "prepared" || it.startsWith("error") })
        assertTrue(events.indexOf("prepared") < events.indexOf("loading false"))
        assertEquals(false, adapter.isPlaying)
        adapter.release()
        server.stop(0)
    }
}
