package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TritonUrlResolverTest {

    @Test
    fun onlyTheWholePlaceholderBecomesTheInstallIdKeptAcrossStreams() {
        val resolver = TritonUrlResolver(RuntimeEnvironment.getApplication())
        val first = Uri.parse(resolver.resolveUrl("http://s.example/live?lsid=\${TRITON_LSID}&x=pre\${TRITON_LSID}&dist=app"))
        val second = Uri.parse(resolver.resolveUrl("http://t.example/aac?lsid=\${TRITON_LSID}"))

        val lsid = first.getQueryParameter("lsid")!!
        assertTrue(lsid.matches(Regex("app:[0-9A-F-]{36}")))
        assertEquals("pre\${TRITON_LSID}", first.getQueryParameter("x"))
        assertEquals("app", first.getQueryParameter("dist"))
        assertEquals(lsid, second.getQueryParameter("lsid"))
    }
}
