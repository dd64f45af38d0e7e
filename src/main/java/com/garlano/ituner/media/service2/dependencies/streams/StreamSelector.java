package com.garlano.ituner.media.service2.dependencies.streams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.objects.PlayableWrapper;

import java.util.List;

/**
 * Manages selection of playable stream in a Playlist object. If a Playlist Item
 * links to another Playlist, the selection will be repeated for the other Playlist
 * as if it were the original one.
 */
public interface StreamSelector {

    /**
     * Replaces any earlier selection. It must be called before loadNextStream(), which otherwise
     * throws.
     */
    void prepare(@NonNull List<PlayableWrapper> playableWrappers);

    /**
     *
     * @param listener notified about the selection progress
     * @return next stream result, or an end-of-queue result if the streams are exhausted
     */
    StreamResult loadNextStream(StreamSelectorListener listener);

    /**
     * For TYPE_END_OF_QUEUE, url and playlist are both null.
     */
    class StreamResult {
        public static final int TYPE_STREAM_URL = 0;
        public static final int TYPE_END_OF_QUEUE = 1;

        public int type;
        public String url;

        public PlayableWrapper playlist;

        public StreamResult(int type, String url, PlayableWrapper playlist) {
            this.type = type;
            this.url = url;
            this.playlist = playlist;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * onSelectionStarted fires once per prepare(). The other two callbacks fire once for each
     * playlist taken and once each time its URLs run out.
     */
    interface StreamSelectorListener {
        void onSelectionStarted();
        void onPlaylistSelected(@NonNull PlayableWrapper playlist);
        void onPlaylistExhausted(@Nullable PlayableWrapper playlist);
    }
}
