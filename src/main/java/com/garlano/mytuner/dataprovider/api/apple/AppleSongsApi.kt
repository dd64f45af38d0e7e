/*
 * Looks up one music track in the public iTunes search service and turns it into an AppleSong.
 * findFirstTrack calls the Retrofit-generated AppleSearchService and blocks on the returned
 * ListenableFuture, and Gson maps the JSON into SearchResponse and TrackResult. A track is
 * returned only when all five of its needed fields are present; otherwise, and for empty keywords
 * or a caught failure, the result is null.
 */
package com.garlano.mytuner.dataprovider.api.apple

import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.annotations.SerializedName
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import retrofit2.Retrofit
import retrofit2.adapter.guava.GuavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import timber.log.Timber

object AppleSongsApi {

    /**
     * The Guava adapter lets service methods return ListenableFuture, and Gson parses the bodies;
     * the instance is built once, when the object is first used.
     */
    private val sAppleRetrofit =
        Retrofit.Builder()
            .baseUrl("https://itunes.apple.com/")
            .addCallAdapterFactory(GuavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    val searchService = sAppleRetrofit.create(AppleSearchService::class.java)

    fun findFirstTrack(keywords: String, countryCode: String): AppleSong? {
        if (keywords.isEmpty()) {
            return null
        }

        // Puerto Rico is searched in the US store
        val appleCountryCode = if (countryCode.equals("pr", ignoreCase = true)) "us" else countryCode

        try {
            // Blocks the calling thread until the response arrives or 30 seconds pass, whichever
            // comes first.
            val response = searchService.search(keywords, appleCountryCode).get(30, TimeUnit.SECONDS)
            val result = response?.results?.firstOrNull()
            val artworkUrl60 = result?.artworkUrl60
            return if (result != null && isUsableResult(result, artworkUrl60)) {
                AppleSong(
                    result.trackId!!,
                    result.trackName!!,
                    result.artistName!!,
                    artworkUrl60!!,
                    appleCountryCode,
                    result.previewUrl!!
                )
            } else {
                null
            }
        } catch (e: InterruptedException) {
            // Interrupted: no result
        } catch (e: ExecutionException) {
            Timber.e(e, "Execution error while calling AppleSongsAPI")
        } catch (e: TimeoutException) {
            Timber.e(e, "Timeout error while calling AppleSongsAPI")
        }

        // Reached only after a caught exception; an interruption gets here without being logged.
        return null
    }

    private fun isUsableResult(result: TrackResult, artworkUrl60: String?): Boolean =
        result.trackId != null && result.trackName != null &&
                result.artistName != null && artworkUrl60 != null &&
                result.previewUrl != null

    class SearchResponse {
        @SerializedName("results")
        val results: List<TrackResult>? = null
    }

    class TrackResult {
        @SerializedName("trackId")
        val trackId: Long? = null

        @SerializedName("trackName")
        val trackName: String? = null

        @SerializedName("artistName")
        val artistName: String? = null

        @SerializedName("artworkUrl60")
        val artworkUrl60: String? = null

        @SerializedName("previewUrl")
        val previewUrl: String? = null
    }

    interface AppleSearchService {
        /**
         * The fixed query limits results to music tracks and asks for a single one, so firstOrNull
         * above picks the only match.
         */
        @GET("search?media=music&entity=musicTrack&limit=1")
        fun search(
            @Query("term") keywords: String,
            @Query("country") countryCode: String
        ): ListenableFuture<SearchResponse>
    }

}
