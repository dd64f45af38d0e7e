package com.garlano.ituner.media.service2.dependencies.streams

import com.garlano.ituner.media.service2.dependencies.streams.parser.PlaylistStreamParser
import com.garlano.mytuner.dataprovider.db.objects.PlayableWrapper
import com.garlano.mytuner.dataprovider.db.objects.StreamUrl
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DefaultStreamSelectorTest {

    @Test
    fun eachCallAfterAnErrorHandsOutTheNextStreamThenEndOfQueue() {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/a.m3u") { ex ->
            val body = "#EXTM3U\nhttp://s.example/one\nhttp://s.example/two\n/missing.pls\n".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val events = mutableListOf<String>()
        val listener = object : StreamSelector.StreamSelectorListener {
            override fun onSelectionStarted() { events += "started" }
            override fun onPlaylistSelected(playlist: PlayableWrapper) { events += "selected ${playlist.streamId}" }
            override fun onPlaylistExhausted(playlist: PlayableWrapper?) { events += "exhausted ${playlist?.streamId}" }
        }
        val selector = DefaultStreamSelector(PlaylistStreamParser())
        selector.prepare(listOf(PlayableWrapper(1, StreamUrl("$base/a.m3u")), PlayableWrapper(2, StreamUrl("mms://m.example/live"))))

        val urls = generateSequence { selector.loadNextStream(listener) }
            .takeWhile { it.type == StreamSelector.StreamResult.TYPE_STREAM_URL }.map { it.url }.toList()
        server.stop(0)

        assertEquals(listOf("http://s.example/two", "http://s.example/one", "mms://m.example/live"), urls)
        assertEquals(listOf("started", "selected 1", "exhausted 1", "selected 2", "exhausted 2"), events)
    }
}
