/*
 * Retrofit call that POSTs a wipePostObject body to api/gdpr/delete and returns the full Response.
 */
package com.pelmelix.m2sdk.data_collection

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface WipeApi {
    @POST("api/gdpr/delete")
    suspend fun deleteUserData(@Body user: wipePostObject): Response<ServerWipeResponse>
}
