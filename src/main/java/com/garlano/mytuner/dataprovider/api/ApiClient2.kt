package com.garlano.mytuner.dataprovider.api

import android.content.Context
import android.os.Build
import com.garlano.itunerlib.R
import com.google.common.util.concurrent.ListenableFuture
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.guava.GuavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

typealias ApiPodcast = PodcastDetails
typealias ApiPodcastEpisode = Episode
typealias ApiCountryPodcast = Podcast2

/**
 * Client of the catalogue API (devices, home tabs, podcasts, search, stats, catalogue updates).
 * init(context) points it at the string setting api_base_url. Futures fail on HTTP errors; the
 * blocking getters return null on any failure or a non-zero error code.
 */
object ApiClient2 {

    enum class ApiType { RADIO, PODCAST }

    /** An online search: query holds the search uuid that clicks are credited to. */
    class SearchResults(val query: String?, val stations: List<Long>, val podcasts: List<Podcast2>)

    internal interface Service {
        @POST("v1/devices") fun registerDevice(@Body body: RegisterDeviceBody): ListenableFuture<DeviceTokenResponse?>
        @POST("v1/devices/push-token") fun registerPushToken(@Body body: RegisterPushTokenBody): ListenableFuture<BaseResponse?>
        @GET("v1/geolocation") fun geolocation(@Query("app_codename") appCodename: String): ListenableFuture<GeolocationResponse?>
        @POST("v1/home") fun home(@Body body: HomeBody): ListenableFuture<TabsResponse?>
        @GET("v1/podcasts/{id}") fun podcast(@Path("id") id: Long): ListenableFuture<PodcastResponse?>
        @GET("v1/podcasts/{id}/episodes") fun episodes(@Path("id") id: Long): ListenableFuture<EpisodesResponse?>
        @GET("v1/podcasts/top") fun tops(@Query("country_code") countryCode: String): ListenableFuture<TopsResponse?>
        @POST("v1/search") fun search(@Body body: SearchBody): ListenableFuture<SearchResponse?>
        @POST("v1/search/feedback") fun searchFeedback(@Body body: SearchFeedbackBody): ListenableFuture<BaseResponse?>
    }

    private lateinit var context: Context
    private lateinit var service: Service

    @JvmOverloads
    fun init(context: Context, baseUrl: String = context.getString(R.string.api_base_url)) {
        this.context = context.applicationContext
        service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build())
            .addCallAdapterFactory(GuavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Service::class.java)
    }

    /** Registers this device; the answer carries the device token the other calls send. */
    internal fun fetchDeviceToken(appCodename: String, deviceId: String?): ListenableFuture<DeviceTokenResponse?> {
        val metrics = context.resources.displayMetrics
        val locale = Locale.getDefault()
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        return service.registerDevice(RegisterDeviceBody(deviceId, "android", Build.VERSION.RELEASE ?: "",
            LocaleUtils.toApiLocale(locale), Build.MODEL ?: "", metrics.widthPixels, metrics.heightPixels, locale.country,
            appCodename, version))
    }

    /** Registers the push token for a device token. */
    fun registerDevice(appCodename: String, deviceToken: String, firebasePushToken: String?, pushToken: String?): ListenableFuture<BaseResponse?> =
        service.registerPushToken(RegisterPushTokenBody(appCodename, deviceToken, pushToken ?: "", firebasePushToken))

    fun getLocation(appCodename: String): ListenableFuture<GeolocationResponse?> = service.geolocation(appCodename)

    fun getHomeTabs(appCodename: String, countryCode: String, locale: String, deviceToken: String, topType: String): ListenableFuture<TabsResponse?> =
        service.home(HomeBody(appCodename, countryCode, locale, "", deviceToken, topType))

    /** Failures of the network itself (offline, timeouts) are not worth a crash report. */
    fun shouldReport(throwable: Throwable): Boolean {
        val cause = if (throwable is ExecutionException) throwable.cause ?: throwable else throwable
        return cause !is IOException && cause !is TimeoutException
    }

    fun getPodcastDetails(id: Long): ApiPodcast? = service.podcast(id).result()?.podcast

    fun getEpisodes(podcastId: Long): List<ApiPodcastEpisode>? = service.episodes(podcastId).result()?.episodes

    fun getCountryPodcasts(countryCode: String): List<ApiCountryPodcast>? = service.tops(countryCode).result()?.tops

    fun search(query: String, appCodename: String, countryCode: String, locale: String, deviceToken: String): SearchResults? =
        service.search(SearchBody(appCodename, query, countryCode, locale, deviceToken, "")).result()?.let { response ->
            val results = response.searchResults.orEmpty()
            SearchResults(response.searchUuid,
                results.filter { it.type == "radio" }.map { it.id },
                results.filter { it.type == "podcast" }.map {
                    Podcast2().apply { podcastId = it.id; name = it.name; artistName = it.artistName; artworkUrl = it.artworkUrl }
                })
        }

    /** Blocks until the server took the click; failures are thrown to the caller. */
    fun registerSearchClick(appCodename: String, searchUuid: String, position: Int, type: ApiType, objectId: Long) {
        service.searchFeedback(SearchFeedbackBody(appCodename, searchUuid, position, type.name.lowercase(Locale.ROOT), objectId))
            .get(30, TimeUnit.SECONDS)
    }

    private fun <T : BaseResponse> ListenableFuture<T?>.result(): T? =
        try {
            get(30, TimeUnit.SECONDS)?.takeIf { it.errorCode == 0 }
        } catch (e: Exception) {
            null
        }
}
