/*
 * Maps an original stream URL to a resolved one; neither may be null.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters;

import androidx.annotation.NonNull;

public interface BroadcasterUrlResolver {
    @NonNull String resolveUrl(@NonNull String originalUrl);
}
