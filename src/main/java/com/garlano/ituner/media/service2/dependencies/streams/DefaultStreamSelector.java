/*
 * Hands out one playable stream URL per loadNextStream call by walking a queue of playlists;
 * prepare() must run first to load that queue and clear all cursor state. resolvePending queues
 * each playlist's URLs and feeds them through the StreamParser. Direct results return at once.
 * Playlist results push their playable URLs onto a stack and append nested playlist URLs to the
 * queue. The cursor fields are shared by these methods and guarded by lock.
 */
package com.garlano.ituner.media.service2.dependencies.streams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.ituner.media.service2.dependencies.streams.parser.ParseResult;
import com.garlano.ituner.media.service2.dependencies.streams.parser.StreamParser;
import com.garlano.mytuner.dataprovider.db.objects.PlayableWrapper;
import com.garlano.mytuner.dataprovider.db.objects.StreamUrl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

public class DefaultStreamSelector implements StreamSelector {

    @NonNull public StreamParser parser;

    /**
     * Guards all cursor fields; prepare also holds the instance monitor, loadNextStream only this
     * lock.
     */
    public final Object lock = new Object();

    /**
     * Null until prepare() runs, and loadNextStream rejects that state with an exception.
     */
    public Queue<PlayableWrapper> pendingPlaylists;
    public PlayableWrapper currentPlaylist;

    /**
     * URLs of currentPlaylist still to be parsed, consumed first in, first out.
     */
    public Queue<String> pendingUrls;
    /**
     * Resolved playable URLs not yet returned; popping hands out the last-added one first.
     */
    public Stack<String> urlStack;

    public boolean selectionStarted;

    public DefaultStreamSelector(@NonNull StreamParser parser) {
        this.parser = parser;
    }

    /**
     * Skips null stream entries and entries with a null URL, so the list may be shorter than the
     * playlist's streams.
     */
    @NonNull
    public static List<String> readUrls(@NonNull PlayableWrapper playlist) {
        List<String> urls = new ArrayList<>();

        while (playlist.hasNextStream()) {
            StreamUrl url = playlist.nextStream();

            String stringUrl = url != null ? url.getUrl() : null;
            if (stringUrl != null) {
                urls.add(stringUrl);
            }
        }
        return urls;
    }

    @Override
    public synchronized void prepare(@NonNull List<PlayableWrapper> playlists) {
        synchronized (lock) {
            pendingPlaylists = new LinkedList<>(playlists);

            selectionStarted = false;

            currentPlaylist = null;
            pendingUrls = null;
            urlStack = null;
        }
    }

    @Override
    public StreamResult loadNextStream(StreamSelectorListener streamSelectorListener) {
        synchronized (lock) {

            if (pendingPlaylists == null) {
                throw new RuntimeException("Stream selector was not initialized - call prepare() before loadNextStream()");
            }

            if (!selectionStarted) {
                selectionStarted = true;
                streamSelectorListener.onSelectionStarted();
            }

            // Stack entries left from an earlier parse are served before any more parsing; e.g.
            // playable [a, b, c] yields c now, then b, then a on the next two calls.
            if (urlStack == null || urlStack.empty()) {
                // Null only before the first playlist is taken; otherwise the current playlist's
                // queued URLs are finished before moving on.
                if (pendingUrls != null) {
                    StreamResult streamResult = resolvePending(streamSelectorListener);
                    if (streamResult != null) {
                        return streamResult;
                    }
                }

                while (!pendingPlaylists.isEmpty()) {
                    currentPlaylist = pendingPlaylists.poll();

                    if (streamSelectorListener != null) {
                        streamSelectorListener.onPlaylistSelected(currentPlaylist);
                    }

                    pendingUrls = new LinkedList<>(readUrls(currentPlaylist));
                    urlStack = new Stack<>();

                    StreamResult streamResult = resolvePending(streamSelectorListener);
                    if (streamResult != null) {
                        return streamResult;
                    }
                }

                return new StreamResult(StreamResult.TYPE_END_OF_QUEUE, null, null);
            } else {
                return new StreamResult(StreamResult.TYPE_STREAM_URL, urlStack.pop(), currentPlaylist);
            }
        }
    }

    @Nullable
    public final StreamResult resolvePending(@Nullable StreamSelectorListener streamSelectorListener) {
        while (!pendingUrls.isEmpty()) {
            String pendingUrl = pendingUrls.poll();

            StreamResult result = null;
            ParseResult parseResult = parser.parse(pendingUrl);

            switch (parseResult.getType()) {
                case ParseResult.TYPE_SUCCESS:
                    // Nested playlist URLs go to the tail, so they are parsed after URLs already
                    // pending.
                    pendingUrls.addAll(parseResult.getStreamUrls());
                    urlStack.addAll(parseResult.getPlayableUrls());

                    // A result holding only nested playlists pushes nothing, so the loop continues
                    // into those URLs.
                    if (!urlStack.empty()) {
                        result = new StreamResult(StreamResult.TYPE_STREAM_URL,
                                urlStack.pop(), currentPlaylist);
                    }
                    break;
                case ParseResult.TYPE_FAIL_SKIP:
                    result = null;
                    break;
                case ParseResult.TYPE_DIRECT:
                    result = new StreamResult(StreamResult.TYPE_STREAM_URL,
                            parseResult.getDirectUrl(), currentPlaylist);
                    break;
            }

            if (result != null) {
                return result;
            }
        }

        if (streamSelectorListener != null) {
            streamSelectorListener.onPlaylistExhausted(currentPlaylist);
        }

        return null;
    }
}
