/*
 * Immutable holder for a single OperationResult.
 */
package com.cyleren;

public final class ResultWrapper {
    public ResultWrapper(OperationResult result) {
        this.result = result;
    }

    public final OperationResult result;
}
