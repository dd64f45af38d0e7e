/*
 * Decides whether a URL names a playlist and, if so, downloads it and splits it into playable
 * stream URLs and nested playlist URLs. Non-playlist URLs come back as direct results with no
 * network access. Entries with an unsupported scheme are dropped, and mms URLs are rewritten to
 * http. Any problem yields a skip result.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.PlaylistItem;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PlaylistStreamParser implements StreamParser {

    public static final String TAG = "a";

    public static final List<String> PLAYLIST_EXTENSIONS = Collections.unmodifiableList(
            Arrays.asList(".m3u", ".pls", ".asx"));

    public static final List<String> UNSUPPORTED_SCHEMES = Collections.unmodifiableList(
            Collections.singletonList("rtmp"));

    @NonNull
    public static List<String> normalizeUrl(@NonNull String url) {
        List<String> urlList = new ArrayList<>();

        String httpPattern = String.format("(?i)%s", "http://");
        String mmsPattern = String.format("(?i)%s", "mms://");

        if (url.toLowerCase(Locale.US).startsWith("mms://")) {
            urlList.add(url.replaceFirst(mmsPattern, "http://"));
        } else {
            urlList.add(url);
        }

        return urlList;
    }

    public static boolean isPlaylistUrl(@NonNull String url) {
        Uri uri = Uri.parse(url);

        String extensionSource = uri.getPath();
        if (extensionSource == null) {
            extensionSource = url;
        }

        for (String extension : PLAYLIST_EXTENSIONS) {
            if (extensionSource.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportedScheme(@NonNull String uri) {
        // A URL without a scheme gives a null scheme, which is not listed and so counts as
        // supported; URI.create throws on malformed input.
        String scheme = URI.create(uri).getScheme();
        return !UNSUPPORTED_SCHEMES.contains(scheme);
    }

    @Override
    public ParseResult parse(@NonNull String url) {
        if (isPlaylistUrl(url)) {
            Playlist playlistResult = PlaylistLoader.load(url);
            return parsePlaylist(url, playlistResult);
        } else {
            return ParseResult.direct(url);
        }
    }

    public final ParseResult parsePlaylist(@NonNull String url, @NonNull Playlist playlistResult) {
        try {
            List<PlaylistItem> trackList = playlistResult.getItems();

            List<String> playableUrls = new ArrayList<>(4);
            List<String> eventualPlaylistUrls = new ArrayList<>(4);

            for (PlaylistItem item : trackList) {
                // A null or malformed uri makes isSupportedScheme throw, which the catch turns
                // into a failure for the whole playlist.
                String contentUrl = item.getAttribute("uri");
                if (!isSupportedScheme(contentUrl))
                    continue;

                Object playableField = item.getAttribute("playable");
                // Only the presence of the attribute matters, not its value.
                if (playableField != null) {
                    playableUrls.addAll(normalizeUrl(contentUrl));
                } else {
                    eventualPlaylistUrls.add(contentUrl);
                }
            }

            // A playlist with no usable entries, for example one whose entries are all rtmp, ends
            // as a failure result.
            if (playableUrls.isEmpty() && eventualPlaylistUrls.isEmpty()) {
                throw new RuntimeException("Playlist did not contain valid streams");
            }

            // nested playlist urls are handed over in reverse order
            Collections.reverse(eventualPlaylistUrls);

            return ParseResult.success(playableUrls, eventualPlaylistUrls);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing playlist result", e);
            return ParseResult.failure(url);
        }
    }
}
