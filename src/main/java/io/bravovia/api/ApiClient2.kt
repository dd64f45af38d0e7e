/*
 * Builds one Retrofit client, created on first use, that sends calls through RequestInterceptor
 * and then the logging interceptor and parses JSON with the shared Gson. create2 returns service
 * proxies that all share this client.
 */
package io.bravovia.api

import io.bravovia.internal.extensions.gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.reflect.KClass

internal object ApiClient2 {
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson()))
            .baseUrl("https://api.sdk-vendor.example")
            .client(httpClient)
            .build()
    }

    /**
     * Each call returns a new proxy.
     */
    fun <T : Any> create2(clazz: KClass<T>): T {
        return retrofit.create(clazz.java)
    }
}
