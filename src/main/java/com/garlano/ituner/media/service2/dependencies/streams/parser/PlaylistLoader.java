/*
 * Fetches a playlist URL through a protocol-specific Transport and parses the response into a
 * Playlist, following redirects by recursion. Failures of any kind end in an empty playlist for
 * the URL being loaded at that depth, so callers never see an exception.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser;

import android.util.Log;

import androidx.annotation.NonNull;

import com.garlano.player.playlist.Playlist;
import com.garlano.player.transport.Transport;
import com.garlano.player.transport.TransportFactory;
import com.garlano.player.utils.PlaylistUtils;

import java.io.InputStream;
import java.net.URL;

public abstract class PlaylistLoader {

    public static final String TAG = "c";

    /**
     * Entry point; starts the redirect count at zero.
     */
    public static Playlist load(String url) {
        return loadWithDepth(url, 0);
    }
    /**
     * Loads a url and returns a parsed playlist. This method does not throw,
     * it will return an empty playlist if there are errors.
     */
    public static Playlist loadWithDepth(@NonNull String playlistUrl, int depth) {
        Playlist playlistResult;
        Transport contentLoader = null;

        try {
            URL playlistEndpoint = new URL(playlistUrl);
            contentLoader = TransportFactory.forProtocol(playlistEndpoint.getProtocol());
            contentLoader.setUrl(playlistEndpoint);
            contentLoader.connect();

            // follow redirects recursively
            String redirectUrl = contentLoader.getRedirectUrl();
            if (redirectUrl != null && !redirectUrl.isEmpty()) {
                // Depths 0 through 4 recurse, so up to five redirects are followed; a further
                // redirect seen at depth 5 gives an empty playlist.
                if (depth < 5) { // max redirects to prevent cycles
                    // The nested load runs while this transport is still open; it is closed only
                    // in this call's finally block.
                    playlistResult = loadWithDepth(redirectUrl, depth + 1);
                } else {
                    playlistResult = PlaylistUtils.emptyPlaylist(playlistUrl);
                }
            } else if (contentLoader.isSuccessful()) {
                InputStream inStream = contentLoader.getInputStream();
                playlistResult = PlaylistUtils.parse(playlistUrl, inStream);
            } else {
                playlistResult = PlaylistUtils.emptyPlaylist(playlistUrl);
            }
        } catch (Exception e) {
            // Any exception, such as MalformedURLException from new URL, is printed and turned
            // into an empty playlist.
            e.printStackTrace();
            playlistResult = PlaylistUtils.emptyPlaylist(playlistUrl);
        } finally {
            Transport.closeQuietly(contentLoader);
            Log.e(TAG, "transport closed");
        }

        return playlistResult;
    }
}
