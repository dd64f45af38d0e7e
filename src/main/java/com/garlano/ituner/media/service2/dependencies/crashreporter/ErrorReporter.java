package com.garlano.ituner.media.service2.dependencies.crashreporter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.objects.MediaObject;

/**
 * Reports errors, and the item being played, to the crash reporter.
 */
public interface ErrorReporter {
    void recordException(@NonNull Throwable throwable);

    void setPlayableKeys(@Nullable MediaObject playable);
}
