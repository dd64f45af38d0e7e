/*
 * Narrows a LocationResult2 to its Success case. It returns null for Failure and throws
 * NoWhenBranchMatchedException for any other implementation, including null input.
 */
package de.pellatec.truth;

import kotlin.NoWhenBranchMatchedException;

public abstract class ResultExtensions {
    public static final LocationResult2.Success asSuccess(LocationResult2 result) {
        if (result instanceof LocationResult2.Failure) {
            return null;
        }
        if (result instanceof LocationResult2.Success) {
            return (LocationResult2.Success) result;
        }
        throw new NoWhenBranchMatchedException();
    }
}
