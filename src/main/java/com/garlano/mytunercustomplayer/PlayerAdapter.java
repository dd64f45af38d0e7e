package com.garlano.mytunercustomplayer;

/**
 * One player (local ExoPlayer or a cast device) as LocalRemotePlayer drives it.
 */
public interface PlayerAdapter {

    void setCallback(PlaybackListener callback);

    void setInfoCallback(MetadataListener callback);

    /** Only stores the stream and its display values; nothing loads until startPlayback. */
    void setStreamUrl(String streamUrl, String title, String subtitle, String imageUrl);

    void attachAudioSession();

    boolean isPlaying();

    boolean isBuffering();

    long getDuration();

    long getCurrentPosition();

    String getCurrentTitle();

    void release();

    void reset();

    void pause();

    void play();

    void seekTo(long position);

    void seekToDefaultPosition();

    void setEqualizerPreset(short preset);

    void setVolume(float volume);

    /** A negative position starts from the default position. */
    void startPlayback(boolean playWhenReady, long position);

    /**
     * Player events. The players raise some of them under their own names (buffering, user
     * play/pause, cast play/pause); those fall through to the listener's names.
     */
    interface PlaybackListener {
        void onStarted();

        void onError(String playerTag, int what, int extra);

        void onLoadingChanged(boolean loading);

        void onPlaybackStateChanged();

        void onCompletion();

        void onPrepared();

        default void onBufferingChanged(boolean buffering) {
            onLoadingChanged(buffering);
        }

        default void onUserPlayWhenReadyChanged() {
            onPlaybackStateChanged();
        }

        default void onPlay() {
            onPlaybackStateChanged();
        }

        default void onPause() {
            onPlaybackStateChanged();
        }

        default void onSeekProcessed() {
        }

        default void onProgress(String playerTag, int position, int duration) {
        }
    }

    interface MetadataListener {
        void onMetadataChanged(String metadata);
    }
}
