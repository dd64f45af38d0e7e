/*
 * Declares the POST endpoints that Retrofit implements against the client's base URL. Each one
 * suspends until a reply arrives and wraps the body in ApiResponse: the config call carries a
 * ConfigResponse and the ping, error and foreground records carry a Boolean.
 */
package io.bravovia.api

import io.bravovia.api.models.ApiResponse
import io.bravovia.api.requests.ApiRequest
import io.bravovia.config.models.ConfigResponse
import io.bravovia.error.models.ErrorReport
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ApiService {

    @POST("record/ping")
    suspend fun recordPing(@Body request: ApiRequest): ApiResponse<Boolean>

    @POST("record/error")
    suspend fun recordError(@Body errorReport: ErrorReport): ApiResponse<Boolean>

    @POST("config")
    suspend fun getConfig(@Body request: ApiRequest): ApiResponse<ConfigResponse>

    @POST("record/foreground")
    suspend fun recordForeground(@Body request: ApiRequest): ApiResponse<Boolean>
}
