package com.garlano.ituner.media.service2.dependencies.streams.parser

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PlaylistStreamParserTest {
    private lateinit var server: HttpServer
    private lateinit var base: String

    private fun serve(path: String, code: Int, body: String, location: String? = null) {
        server.createContext(path) { ex ->
            location?.let { ex.responseHeaders.add("Location", it) }
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
            ex.close()
        }
    }

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun followsARedirectAndSplitsStreamsFromNestedPlaylists() {
        serve("/old.pls", 302, "", "/live.pls")
        serve("/live.pls", 200, "[playlist]\nNumberOfEntries=4\nFile1=mms://a.example/one\nFile2=rtmp://b.example/two\n" +
            "File3=/more.m3u\nFile4=/extra.asx\n")
        val result = PlaylistStreamParser().parse("$base/old.pls")

        assertEquals(ParseResult.TYPE_SUCCESS, result.type)
        assertEquals(listOf("http://a.example/one"), result.playableUrls)
        assertEquals(listOf("$base/extra.asx", "$base/more.m3u"), result.streamUrls)
    }

    @Test
    fun readsAsxRefsAndSkipsAMissingPlaylist() {
        serve("/radio.asx", 200, "<ASX version=\"3.0\"><Entry><Ref href=\"http://c.example/s?a=1&amp;b=2\"/></Entry>" +
            "<EntryRef HREF=\"next.asx\"/></ASX>")
        val asx = PlaylistStreamParser().parse("$base/radio.asx")
        assertEquals(listOf("http://c.example/s?a=1&b=2"), asx.playableUrls)
        assertEquals(listOf("$base/next.asx"), asx.streamUrls)

        assertEquals(ParseResult.TYPE_FAIL_SKIP, PlaylistStreamParser().parse("$base/gone.m3u").type)
        assertEquals(ParseResult.TYPE_DIRECT, PlaylistStreamParser().parse("http://d.example/stream.mp3").type)
    }
}
