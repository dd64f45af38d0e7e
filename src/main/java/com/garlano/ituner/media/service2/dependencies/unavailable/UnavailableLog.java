/*
 * Holds the log tag for unavailable-state code, taken from UnavailableSoundPlayer's simple class
 * name.
 */
package com.garlano.ituner.media.service2.dependencies.unavailable;

public abstract class UnavailableLog {
    public static final String TAG = UnavailableSoundPlayer.class.getSimpleName();

    public static final String getTag() {
        return TAG;
    }
}
