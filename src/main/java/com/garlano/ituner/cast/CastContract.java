package com.garlano.ituner.cast;

import com.garlano.mytunercustomplayer.PlayerAdapter;

import io.reactivex.Observable;

/**
 * The cast player as LocalRemotePlayer drives it: a PlayerAdapter whose calls land on the cast
 * device's own names (metadata, prepareAsync, listener, quality).
 */
public interface CastContract extends PlayerAdapter {

    enum CastState { CONNECTING, DISCONNECTING, CONNECTED, NOT_CONNECTED }

    boolean isConnected();

    void setMetadata(String streamUrl, String metadataTitle, String metadataSubtitle, String metadataImageUrl);

    String getSource();

    void prepareAsync(boolean playWhenReady, long lastPosition);

    Observable<CastState> getStateObservable();

    void setStateCallback(PlayerAdapter.MetadataListener callback);

    void setListener(PlayerAdapter.PlaybackListener listener);

    void setQuality(short quality);

    void stop();

    @Override
    default void setCallback(PlayerAdapter.PlaybackListener callback) {
        setListener(callback);
    }

    @Override
    default void setInfoCallback(PlayerAdapter.MetadataListener callback) {
        setStateCallback(callback);
    }

    @Override
    default void setStreamUrl(String streamUrl, String title, String subtitle, String imageUrl) {
        setMetadata(streamUrl, title, subtitle, imageUrl);
    }

    @Override
    default void startPlayback(boolean playWhenReady, long position) {
        prepareAsync(playWhenReady, position);
    }

    @Override
    default void setEqualizerPreset(short preset) {
        setQuality(preset);
    }

    /** The cast device has no local audio session. */
    @Override
    default void attachAudioSession() {
    }

    /** The cast device reports no buffering. */
    @Override
    default boolean isBuffering() {
        return false;
    }

    @Override
    default String getCurrentTitle() {
        return getSource();
    }
}
