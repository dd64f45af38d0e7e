/*
 * Builds Retrofit instances for the SDK's endpoints. createRetrofit takes a base URL from the
 * shared internal configuration and a Wire or lenient Gson converter, and pairs them with a new
 * OkHttp client. Each client uses 60-second timeouts and logs full bodies through the SDK logger.
 * createService turns a Retrofit instance into an implementation of a given API interface.
 */
package com.pelmelix.m2sdk.network

import com.google.gson.GsonBuilder
import com.pelmelix.m2sdk.configuration.M2InternalConfiguration
import com.pelmelix.m2sdk.logger.M2SDKLogger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.wire.WireConverterFactory
import java.util.concurrent.TimeUnit

internal object NetworkFactory {

    fun createHttpClient(): OkHttpClient {
        val logging = HttpLoggingInterceptor(::logNetworkMessage)
        logging.level = HttpLoggingInterceptor.Level.BODY
        val builder = OkHttpClient()
            .newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
        // Logging is added before gzip, so it sees and logs the request before
        // GzipRequestInterceptor compresses it.
        builder.addInterceptor(logging)
        builder.addInterceptor(GzipRequestInterceptor())
        return builder.build()
    }

    private fun logNetworkMessage(message: String) {
        M2SDKLogger.getLogger().d(
            "NetworkFactory",
            "getOkHttpClient submitNetworkLogs() $message"
        )
    }

    fun createRetrofit(urlType: ApiEndpoint, converterType: ConverterType): Retrofit {
        // Create the configuration object
        if (M2InternalConfiguration.instance == null) {
            // Creates the shared configuration when none is set yet, so the !! on the next line
            // has an instance.
            M2InternalConfiguration.instance = M2InternalConfiguration()
        }

        val configuration = M2InternalConfiguration.instance!!.getConfiguration(false)
        val baseUrl = when (urlType) {
            ApiEndpoint.INGESTION -> configuration.ingestionBaseUrl
            ApiEndpoint.REMOTE_CONFIG -> configuration.m2RemoteConfigBaseUrl
            ApiEndpoint.PING -> configuration.ndtUrl
            ApiEndpoint.WIPE -> configuration.wipeUrl
        }

        val converterFactory: Converter.Factory = when (converterType) {
            ConverterType.WIRE -> WireConverterFactory.create()
            ConverterType.GSON -> GsonConverterFactory.create(GsonBuilder().setLenient().create())
        }

        // Each call builds a new OkHttpClient through createHttpClient, so Retrofit instances do
        // not share a client.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createHttpClient())
            .addConverterFactory(converterFactory)
            .build()
    }

    fun <T> createService(retrofit: Retrofit, apiInterface: Class<T>): T {
        return retrofit.create(apiInterface)
    }

    /**
     * Ingestion endpoint paired with the Wire converter.
     */
    fun createIngestionRetrofit(): Retrofit = createRetrofit(
        ApiEndpoint.INGESTION,
        ConverterType.WIRE
    )
}
