/*
 * Looks up one music track on the public iTunes search service and turns the first hit into an
 * AppleSongMetadata, or returns null when nothing usable comes back. A static Retrofit client is
 * built once and backs AppleApiService. getSongInfo calls its search method, waits on the returned
 * future, and checks the first result with isSongInfoValid before building the metadata.
 * AppleSearch and AppleSearchResult are the Gson shapes of the JSON reply.
 */
package com.garlano.mytuner.dataprovider.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.Retrofit;
import retrofit2.adapter.guava.GuavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class AppleSongsAPI {

    private static final long DEFAULT_LIMIT = 25;

    private static final String BASE_URL = "https://itunes.apple.com/";
    private static final int NETWORK_TIMEOUT_SECONDS = 30;

    /**
     * The Guava adapter lets service methods return a ListenableFuture, and Gson maps the JSON
     * body onto AppleSearch.
     */
    private static final Retrofit sAppleRetrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(GuavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    private static final AppleApiService sAppleService = sAppleRetrofit.create(AppleApiService.class);

    private AppleSongsAPI() {}

    @Nullable
    public static AppleSongMetadata getSongInfo(@NonNull String query, @NonNull String market) {
        // An empty query skips the network call entirely.
        if (query.isEmpty()) {
            return null;
        }

        // A market of "pr", in any letter case, is queried as "us". The mapped value, not the
        // caller's, is also stored in the returned metadata.
        String apiMarket = market.equalsIgnoreCase("pr") ? "us" : market;
        ListenableFuture<AppleSearch> appleSearch = sAppleService.search(query, apiMarket);

        try {
            // Blocks the calling thread for up to 30 seconds.
            AppleSearch result = appleSearch.get(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if ((result != null) && (result.results != null) && !result.results.isEmpty()) {
                AppleSearchResult first = result.results.get(0);
                String poster = first.artwork;
                if (isSongInfoValid(first, poster, apiMarket)) {
                    return new AppleSongMetadata(first.trackId, first.trackName, first.artistName, poster, apiMarket, first.previewUrl);
                }
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Interruption, request failure and timeout are only printed, so callers get the same
            // null as for no match.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Every value that AppleSongMetadata receives must be non-null; a single missing field rejects
     * the whole hit.
     */
    private static boolean isSongInfoValid(@NonNull AppleSearchResult search, @Nullable String poster, @Nullable String market) {
        return (search.trackId != null && search.trackName != null && search.artistName != null
                && poster != null && market != null && search.previewUrl != null);
    }

    public interface AppleApiService {

        /**
         * Fixed parameters ask for one music track, and term and country come from the arguments.
         */
        @GET("search?media=music&entity=musicTrack&limit=1")
        ListenableFuture<AppleSearch> search(@Query("term") String query, @Query("country") String country);
    }

    public static class AppleSearch {

        @SerializedName("results")
        public List<AppleSearchResult> results;

        private AppleSearch() {

        }
    }

    public static class AppleSearchResult {

        @SerializedName("trackId")
        public Long trackId;
        @SerializedName("artistName")
        public String artistName;
        @SerializedName("trackName")
        public String trackName;
        /**
         * The artwork field reads the JSON key artworkUrl60.
         */
        @SerializedName("artworkUrl60")
        public String artwork;
        @SerializedName("previewUrl")
        public String previewUrl;

        private AppleSearchResult() {

        }
    }
}
