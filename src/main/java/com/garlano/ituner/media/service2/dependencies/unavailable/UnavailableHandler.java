/*
 * Shows an unavailable state, holds an optional retry callback, and releases its resources.
 */
package com.garlano.ituner.media.service2.dependencies.unavailable;

import androidx.annotation.Nullable;

public interface UnavailableHandler {
    void showUnavailable();
    void setOnRetry(@Nullable kotlin.jvm.functions.Function0<kotlin.Unit> onRetry);
    void release();
}
