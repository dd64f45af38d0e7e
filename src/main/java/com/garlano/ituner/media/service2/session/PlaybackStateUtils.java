/*
 * Static checks that sort a media session playback state into loading, active or playing. Each
 * check answers false for a null state, so callers can pass whatever state they last received
 * without testing it first.
 */
package com.garlano.ituner.media.service2.session;

import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

public abstract class PlaybackStateUtils {
    /**
     * Buffering and connecting both count as loading, so any loading state is also active.
     */
    public static boolean isLoading(@Nullable PlaybackStateCompat state) {
        if (state == null) return false;
        int s = state.getState();
        return s == PlaybackStateCompat.STATE_BUFFERING || s == PlaybackStateCompat.STATE_CONNECTING;
    }

    public static boolean isActive(@Nullable PlaybackStateCompat state) {
        if (state == null) return false;
        int s = state.getState();
        return s == PlaybackStateCompat.STATE_PLAYING ||
                s == PlaybackStateCompat.STATE_BUFFERING ||
                s == PlaybackStateCompat.STATE_CONNECTING;
    }

    /**
     * Only the playing state counts here; buffering and connecting do not.
     */
    public static boolean isPlaying(@Nullable PlaybackStateCompat state) {
        if (state == null) return false;
        int s = state.getState();
        return s == PlaybackStateCompat.STATE_PLAYING;
    }
}
