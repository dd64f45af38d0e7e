/*
 * Helpers for the ExoPlayer adapter: one pulls a displayable title out of ICY stream metadata, and
 * the others build a Media3 MediaSource for a stream URL. buildMediaSource infers the format from
 * the URL, picks the matching source factory with a shared HTTP data source factory, and applies a
 * common load error policy.
 */
package com.garlano.mytunercustomplayer.exoplayer

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.metadata.icy.IcyInfo
import com.garlano.mytunercustomplayer.exoplayer.exceptions.UnsupportedStreamTypeException
import timber.log.Timber

internal fun getStreamTitle(metadata: Metadata): String {
    var title: String? = null

    val length = metadata.length()
    for (i in 0 until length) {
        // Each IcyInfo entry overwrites the title, so the last one wins, and one with a null title
        // resets it to null; other entry types keep the previous value.
        title = when (val entry = metadata.get(i)) {
            is IcyInfo -> entry.title
            else -> {
                Timber.w("Unrecognized metadata format => ${entry.javaClass.name}")
                title
            }
        }
    }

    // A null or placeholder title becomes an empty string.
    return title?.let(::sanitizeTitle) ?: ""
}

// Drops placeholder titles that carry no real track information
private fun sanitizeTitle(title: String): String? {
    if (title == " - ") return null
    if (title.equals("Now Playing info goes here", true)) return null

    return title
}

internal fun createLoadErrorPolicy(): LoadErrorHandlingPolicy =
    DefaultLoadErrorHandlingPolicy(10)

internal fun createMediaSource(url: String): MediaSource =
    buildMediaSource(url)

private fun buildMediaSource(url: String): MediaSource {
    val httpDataSourceFactory = DefaultHttpDataSource.Factory()
        .setUserAgent(null)
        .setConnectTimeoutMs(8000)
        .setReadTimeoutMs(8000)
        .setAllowCrossProtocolRedirects(true)

    val uri = Uri.parse(url)
    val contentType = Util.inferContentType(uri)
    val loadErrorHandlingPolicy = createLoadErrorPolicy()
    val factory: MediaSource.Factory = when (contentType) {
        C.CONTENT_TYPE_DASH -> DashMediaSource.Factory(httpDataSourceFactory)
        C.CONTENT_TYPE_SS -> SsMediaSource.Factory(httpDataSourceFactory)
        C.CONTENT_TYPE_HLS -> HlsMediaSource.Factory(httpDataSourceFactory)
        // RTSP uses its own transport, not the HTTP data source factory.
        C.CONTENT_TYPE_RTSP -> RtspMediaSource.Factory()
        C.CONTENT_TYPE_OTHER -> ProgressiveMediaSource.Factory(httpDataSourceFactory)
        else -> throw UnsupportedStreamTypeException(contentType)
    }

    return factory
        .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        .createMediaSource(
            MediaItem.fromUri(url)
        )
}
