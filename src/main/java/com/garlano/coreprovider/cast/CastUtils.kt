/*
 * Cast playback helpers: they build MediaInfo and load options from a media item, pick a content
 * type from the stream url's suffix, post work to the main thread and name a MediaStatus player
 * state for logs.
 */
package com.garlano.coreprovider.cast

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.common.images.WebImage

fun CastController.MediaItem.toMediaInfo(isLive: Boolean): MediaInfo {
    // Every item is described as a music track with a single image taken from imageUrl.
    val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
    movieMetadata.putString(MediaMetadata.KEY_TITLE, title)
    movieMetadata.putString(MediaMetadata.KEY_ARTIST, artistName)
    movieMetadata.addImage(WebImage(Uri.parse(imageUrl)))

    timber.log.Timber.d("Cast stream: $streamUrl\nMime type: ${getMimeType(streamUrl)}\n")

    return MediaInfo.Builder(streamUrl)
        .setContentType(getMimeType(streamUrl))
        .setStreamType(if (isLive) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
        .setMetadata(movieMetadata)
        .build()
}

fun toLoadOptions(autoplay: Boolean, playPosition: Long): MediaLoadOptions =
    MediaLoadOptions.Builder()
        .setAutoplay(autoplay)
        .apply {
            // A negative playPosition leaves the builder's default start position in place.
            if (playPosition >= 0) {
                setPlayPosition(playPosition)
            }
        }
        .build()

private fun getMimeType(url: String): String {
    // The query is removed first, so stream.m3u8?token=1 still matches its suffix. Checks run in
    // order, and anything unmatched falls back to audio/wav.
    val cleanUrl = Uri.parse(url).buildUpon().clearQuery().toString()
    return when {
        cleanUrl.endsWith(".mpd") -> "application/dash+xml"
        cleanUrl.endsWith(".m3u8") -> "application/vnd.apple.mpegurl"
        // The regex must match the whole url. It accepts .ism or .isml, optionally followed by
        // /manifest and a bracketed suffix such as /manifest(format=mpd).
        cleanUrl.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?".toRegex()) -> "application/vnd.ms-sstr+xml"
        cleanUrl.endsWith(".mp3") -> "audio/mp3"
        cleanUrl.endsWith(".aac") -> "audio/mp4"
        else -> "audio/wav"
    }
}

fun runOnMainThread(runnable: Runnable) {
    // post always queues the runnable, so even a caller already on the main thread runs it later
    // rather than inline.
    val mainHandler = Handler(Looper.getMainLooper())
    mainHandler.post(runnable)
}

fun MediaStatus?.getPlayerStateName(): String? {
    if (this == null) {
        return null
    }
    // A state outside the listed constants gives UNKNOWN, which differs from the
    // PLAYER_STATE_UNKNOWN name.
    return when (playerState) {
        MediaStatus.PLAYER_STATE_BUFFERING -> "PLAYER_STATE_BUFFERING"
        MediaStatus.PLAYER_STATE_IDLE -> "PLAYER_STATE_IDLE"
        MediaStatus.PLAYER_STATE_PAUSED -> "PLAYER_STATE_PAUSED"
        MediaStatus.PLAYER_STATE_PLAYING -> "PLAYER_STATE_PLAYING"
        MediaStatus.PLAYER_STATE_LOADING -> "PLAYER_STATE_LOADING"
        MediaStatus.PLAYER_STATE_UNKNOWN -> "PLAYER_STATE_UNKNOWN"
        else -> "UNKNOWN"
    }
}
