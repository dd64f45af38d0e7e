/*
 * Fetches the config for an asset key by building a request from the current app state, posting it
 * and unwrapping the reply.
 */
package io.bravovia.api.extensions

import android.content.Context
import io.bravovia.api.ApiService
import io.bravovia.api.factories.DataRequestFactory
import io.bravovia.api.service
import io.bravovia.config.models.ConfigResponse

internal suspend fun ApiService.getConfig(context: Context, assetKey: String): Result<ConfigResponse> {
    return runCatching {
        val request = DataRequestFactory.create(context, assetKey)
        // The shared service instance is used here, not the receiver
        val response = service.getConfig(request)
        // Any throw from the factory, the network or unwrap becomes a failed Result instead of
        // reaching the caller.
        response.unwrap()
    }
}
