/*
 * Turns an ApiResponse into its body, throwing ApiException2 when the response is null or not
 * successful.
 */
package io.bravovia.api.extensions

import io.bravovia.api.models.ApiException2
import io.bravovia.api.models.ApiResponse

internal fun <T> ApiResponse<T>?.ensureSuccessful(): ApiResponse<T> {
    if (this?.isSuccessful == true) {
        return this
    } else {
        throw ApiException2(this?.error?.toString())
    }
}

internal fun <T> ApiResponse<T>.unwrap(): T {
    // A successful response with a null body throws IllegalArgumentException.
    return requireNotNull(ensureSuccessful().body)
}
