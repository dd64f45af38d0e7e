/*
 * Decides whether a failure is worth retrying: only a Play services ApiException whose status code
 * is in a fixed list of five codes qualifies, and any other throwable, including null, gives
 * false.
 */
package de.pellatec.truth;

import com.google.android.gms.common.api.ApiException;

import kotlin.collections.CollectionsKt;

public final class ApiErrorClassifier {
    public final boolean isRetryable(Throwable cause) {
        if (!(cause instanceof ApiException)) {
            return false;
        }
        return CollectionsKt.listOf(new Integer[]{8, 17, 19, 20, 22}).contains(((ApiException) cause).getStatusCode());
    }
}
