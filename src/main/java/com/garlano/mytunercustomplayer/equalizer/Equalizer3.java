package com.garlano.mytunercustomplayer.equalizer;

import android.media.audiofx.Equalizer;

/**
 * Equalizer2 over the platform equalizer. The preset is kept while no session is attached and
 * applied when one is.
 */
public class Equalizer3 implements Equalizer2 {

    private Equalizer equalizer;
    private short preset = -1;

    @Override
    public void attachToAudioSession(int audioSessionId) {
        release();
        equalizer = new Equalizer(0, audioSessionId);
        apply();
    }

    @Override
    public void setPreset(short preset) {
        this.preset = preset;
        apply();
    }

    @Override
    public void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    private void apply() {
        if (equalizer == null) return;
        if (preset >= 0) {
            equalizer.usePreset(preset);
            equalizer.setEnabled(true);
        } else {
            equalizer.setEnabled(false);
        }
    }
}
