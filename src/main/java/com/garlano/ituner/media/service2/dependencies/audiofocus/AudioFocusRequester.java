package com.garlano.ituner.media.service2.dependencies.audiofocus;

import androidx.annotation.NonNull;

/**
 * Requests and abandons audio focus for playback.
 */
public interface AudioFocusRequester {

    /** True when focus was granted at once. */
    boolean requestFocus(@NonNull FocusChangeListener listener);

    void abandonFocus();

    enum FocusLossType { SHORT, SHORT_CAN_DUCK, PERMANENT }

    interface FocusChangeListener {
        void onFocusGained();

        void onFocusLost(@NonNull FocusLossType type);
    }
}
