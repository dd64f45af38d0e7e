package com.garlano.mytunercustomplayer.equalizer;

/**
 * The equalizer a player applies to its audio session.
 */
public interface Equalizer2 {

    void attachToAudioSession(int audioSessionId);

    /** A negative preset means no preset: the equalizer is switched off. */
    void setPreset(short preset);

    void release();
}
