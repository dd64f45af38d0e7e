package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.media.player.EqualizerController
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.mytuner.dataprovider.api.MetadataApi
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Date

/**
 * Now-playing song of one station. Each stream title (ICY) the player reports, and the current one
 * at subscription, triggers a metadata API request; when the API has nothing, an
 * "Artist - Song" title is split into its parts. Disposing detaches the player's listener.
 */
object TrackMetadataSource {

    @JvmStatic
    fun load(
        player: EqualizerController,
        radioId: Long,
        countryCode: String,
        savedCountry: String?,
        appName: String
    ): Observable<TrackMetadata> =
        Observable.create<String> { emitter ->
            player.setMetadataListener(object : MetadataListener {
                override fun onMetadata(metadata: String) = emitter.onNext(metadata)
            })
            emitter.setCancellable { player.setMetadataListener(null) }
        }
            .distinctUntilChanged()
            .observeOn(Schedulers.io())
            .map { title -> resolve(title, radioId, countryCode, savedCountry, appName) }
            .distinctUntilChanged()

    /** The saved-country setting holds the device token the API is called with. */
    private fun resolve(
        title: String,
        radioId: Long,
        countryCode: String,
        deviceToken: String?,
        appName: String
    ): TrackMetadata {
        val requestDate = Date()
        val api = deviceToken?.let { MetadataApi.fetchMetadata(appName, radioId, requestDate.time / 1000, it) }
        if (api != null && !api.noMetadataAvailable) {
            return TrackMetadata(
                api.artistName, api.trackName, api.artworkUrlLarge, api.metadata, 0L,
                api.previewUrl, countryCode, requestDate, "MetadataApi"
            )
        }
        val parts = title.split(" - ", limit = 2)
        if (parts.size == 2) {
            return TrackMetadata(
                parts[0].trim(), parts[1].trim(), "", title, 0L, "", countryCode, requestDate, "ICY"
            )
        }
        return TrackMetadata.create(countryCode, requestDate, "ICY")
    }
}
