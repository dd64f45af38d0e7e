/*
 * Builds the browse tree that media browser clients walk. getChildren maps a node id to a list of
 * MediaBrowserCompat items, pulling stations, favorites, recents, regions and podcasts from the
 * repository and wrapping each as either a browsable folder or a playable entry. Detail node ids
 * are "PREFIX/number" strings made by createNodeId, and getChildren and resolveQueueSource both
 * parse the trailing number back out. resolveQueueSource maps the same ids to a StationSource for
 * the playback queue. search converts search results with the same item builders, and both
 * getChildren and search read the current location on each call so subtitles can depend on it.
 */
package com.garlano.ituner.media.service2.mediabrowser

import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import androidx.core.net.toUri
import com.garlano.ituner.media.service2.queue.StationSource
import com.garlano.ituner.repositories.MediaRepository
import com.garlano.ituner.repositories.model.TagWithStationsCount
import com.garlano.ituner.repositories.search.SearchDataSource
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.db.objects.Location2
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.Podcast

class MediaTreeProvider(
    private val context: Context,
    private val repository: MediaRepository,
    private val searchRepository: SearchDataSource,
    private val getLocation: LocationUseCase,
    private val getDeviceToken: () -> String,
) {
    /**
     * Fixed node ids. The two detail prefixes are matched with startsWith, because they always
     * carry a "/id" suffix.
     */
    companion object {
        const val MEDIA_ROOT_ID = "__ROOT__"
        const val NAV_STATION_REGION_LIST = "NAV_STATION_REGION_LIST"
        const val NAV_STATION_REGION_DETAIL = "NAV_STATION_REGION_DETAIL"
        const val NAV_NEAR_ME = "NAV_NEAR_ME"
        const val NAV_FAVORITES = "NAV_FAVORITES"
        const val NAV_STATION_TOPS = "NAV_STATION_TOPS"
        const val NAV_RECENTS = "NAV_RECENTS"
        const val NAV_PODCASTS = "NAV_PODCASTS"
        const val NAV_PODCAST_EPISODES = "NAV_PODCAST_EPISODES"
    }

    /**
     * A browsable item is a folder: when a client opens it, the client calls back with nodeId to
     * get its children. The subtitle is optional and defaults to null.
     */
    fun buildBrowsableItem(nodeId: String, image: Uri?, title: CharSequence, subtitle: CharSequence? = null): MediaBrowserCompat.MediaItem {
        val builder = MediaDescriptionCompat.Builder()
            .setMediaId(nodeId)
            .setTitle(title)
            .setSubtitle(subtitle)
            .setIconUri(image)

        // FLAG_BROWSABLE makes clients ask for this item's children instead of asking to play it.
        @Suppress("DEPRECATION")
        return MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
    }

    /**
     * Declared as a member extension so it can reach buildPlayableItem. The item's id is the
     * object's mediaID, so choosing it asks the player to play that id, and imageURL is parsed
     * with toUri.
     */
    fun MediaObject.buildItemFromPlayable(location: Location2?): MediaBrowserCompat.MediaItem {
        return buildPlayableItem(
            id = this.mediaID,
            title = this.title,
            subtitle = this.getSubTitle(location),
            image = this.imageURL.toUri()
        )
    }

    /**
     * FLAG_PLAYABLE makes clients send this id as a play request instead of browsing into it.
     */
    fun buildPlayableItem(id: String, title: CharSequence, subtitle: CharSequence?, image: Uri?): MediaBrowserCompat.MediaItem {
        val builder = MediaDescriptionCompat.Builder()
            .setMediaId(id)
            .setTitle(title)
            .setSubtitle(subtitle)
            .setIconUri(image)

        @Suppress("DEPRECATION")
        return MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
    }

    /**
     * A podcast is a folder, not a playable item. Podcast id 42 gets the node id
     * "NAV_PODCAST_EPISODES/42", which getChildren later turns into that podcast's episode list.
     */
    fun buildPodcastItem(podcast: Podcast, location: Location2?): MediaBrowserCompat.MediaItem {
        return buildBrowsableItem(
            nodeId = createNodeId(NAV_PODCAST_EPISODES, podcast.id),
            title = podcast.title,
            subtitle = podcast.getSubTitle(location),
            image = podcast.artworkUrl.toUri()
        )
    }

    /**
     * A region node has no icon. Its subtitle is the stationsCount string resource, formatted with
     * the count passed as text.
     */
    fun buildStationRegionItem(region: TagWithStationsCount): MediaBrowserCompat.MediaItem {
        return buildBrowsableItem(
            nodeId = createNodeId(NAV_STATION_REGION_DETAIL, region.id),
            image = null,
            title = region.name,
            subtitle = context.getString(
                    StringResources.stationsCount,
                region.stationsCount.toString()
            )
        )
    }

    /**
     * The entries come in a fixed order: tops, regions (only when the repository has content),
     * favorites, recents, near me, podcasts. That gives five or six entries.
     */
    fun getRootChildren(): List<MediaBrowserCompat.MediaItem> {
        val allChildren = mutableListOf<MediaBrowserCompat.MediaItem>()

        val topsChild = buildBrowsableItem(
            NAV_STATION_TOPS, null,
            context.getString(StringResources.topStations)
        )
        val favoritesChild = buildBrowsableItem(
            NAV_FAVORITES, null,
            context.getString(StringResources.favorites)
        )
        val recentsChild = buildBrowsableItem(
            NAV_RECENTS, null,
            context.getString(StringResources.recents)
        )
        val nearMeChild = buildBrowsableItem(
            NAV_NEAR_ME, null,
            context.getString(StringResources.nearMe)
        )
        val podcastsChild = buildBrowsableItem(
            NAV_PODCASTS, null,
            context.getString(StringResources.podcasts)
        )

        // Only add the stations if there's content
        val stationsChild = if (repository.hasContent) {
            buildBrowsableItem(
                NAV_STATION_REGION_LIST, null,
                context.getString(StringResources.regions)
            )
        } else {
            null
        }

        // Add all the children
        allChildren.add(topsChild)
        // Regions are added only when they were built, which keeps them in second place right
        // after tops.
        stationsChild?.run { allChildren.add(this) }

        allChildren.add(favoritesChild)
        allChildren.add(recentsChild)
        allChildren.add(nearMeChild)
        allChildren.add(podcastsChild)

        return allChildren
    }

    /**
     * For example, createNodeId(NAV_STATION_REGION_DETAIL, 7) gives "NAV_STATION_REGION_DETAIL/7".
     */
    fun createNodeId(node: String, id: Long): String {
        return "$node/$id"
    }

    /**
     * Returns null for an id that matches no branch, and an empty list when a known node has no
     * content. The location is fetched before the root check, even though root entries don't use
     * it.
     */
    fun getChildren(nodeId: String): List<MediaBrowserCompat.MediaItem>? {
        val location = getLocation.getCurrentLocation()

        if (nodeId == MEDIA_ROOT_ID) {
            return getRootChildren()
        }

        val mediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()

        when {

            // Station Tops and Favorites
            nodeId == NAV_FAVORITES -> {
                // Favorites and recents wrap a mediaItem that may be a podcast or a station, so
                // toMediaItem chooses between a folder and a playable entry for each one.
                repository.getUserFavorites().filterNotNull().forEach {
                    mediaItems.add(it.mediaItem.toMediaItem(location))
                }
            }
            nodeId == NAV_RECENTS -> {
                repository.userRadios.filterNotNull().forEach {
                    mediaItems.add(it.mediaItem.toMediaItem(location))
                }
            }
            nodeId == NAV_STATION_TOPS -> {
                // The top stations list is requested with a limit of 200.
                repository.getRadioList(200).forEach {
                    mediaItems.add(it.buildItemFromPlayable(location))
                }
            }

            // Global Stations
            nodeId == NAV_STATION_REGION_LIST -> {
                // map is used only for its side effect of adding to mediaItems, and the list it
                // returns is discarded.
                repository.allGenres.filterNotNull().map { region ->
                    mediaItems.add(buildStationRegionItem(region))
                }
            }
            nodeId.startsWith(NAV_STATION_REGION_DETAIL) -> {
                // The text after the last '/' is parsed, so "NAV_STATION_REGION_DETAIL/7" gives 7.
                // A tail that is not a number throws NumberFormatException.
                val regionId = nodeId.splitToSequence('/').last().toLong()
                // A null list becomes empty through orEmpty, and the request is limited to 200
                // stations.
                repository.getRadiosForList(regionId, 200).orEmpty().filterNotNull().map { station ->
                    mediaItems.add(station.buildItemFromPlayable(location))
                }
            }

            // Near me stations
            nodeId == NAV_NEAR_ME -> {
                // The near-me list is built from topItems, each shown as a playable entry.
                repository.topItems.filterNotNull().forEach {
                    mediaItems.add(it.buildItemFromPlayable(location))
                }
            }

            // Podcasts
            nodeId == NAV_PODCASTS -> {
                // Podcasts come from countryGenres, and each one becomes a browsable podcast
                // folder.
                repository.countryGenres.filterNotNull().forEach {
                    mediaItems.add(buildPodcastItem(it, location))
                }
            }
            nodeId.startsWith(NAV_PODCAST_EPISODES) -> {
                // Parsed the same way as a region id, for example "NAV_PODCAST_EPISODES/42" gives
                // 42.
                val podcastId = nodeId.splitToSequence('/').last().toLong()
                repository.getPodcastItems(podcastId).filterNotNull().forEach {
                    mediaItems.add(it.buildItemFromPlayable(location))
                }
            }

            else -> return null
        }

        return mediaItems
    }

    /**
     * Root, NAV_STATION_REGION_LIST, NAV_PODCASTS, null and any unknown id all resolve to
     * NoStations. Detail ids carry their parsed number into the source.
     */
    fun resolveQueueSource(mediaId: String?): StationSource = when {
        mediaId == null -> StationSource.NoStations.INSTANCE
        mediaId == NAV_FAVORITES -> StationSource.FavoriteStations.INSTANCE
        mediaId == NAV_RECENTS -> StationSource.RecentStations.INSTANCE
        mediaId == NAV_STATION_TOPS -> StationSource.TopStations.INSTANCE
        // For example, "NAV_STATION_REGION_DETAIL/7" gives RegionStations(7). A non-numeric tail
        // throws, just as in getChildren.
        mediaId.startsWith(NAV_STATION_REGION_DETAIL) -> {
            StationSource.RegionStations(mediaId.splitToSequence('/').last().toLong())
        }
        mediaId == NAV_NEAR_ME -> StationSource.NearMeStations.INSTANCE
        mediaId.startsWith(NAV_PODCAST_EPISODES) -> {
            StationSource.PodcastStations(mediaId.splitToSequence('/').last().toLong())
        }

        else -> StationSource.NoStations.INSTANCE
    }

    /**
     * A Podcast becomes a browsable folder. Anything else is cast to MediaObject, which throws
     * ClassCastException if the item is not one.
     */
    fun MediaItem.toMediaItem(location: Location2?): MediaBrowserCompat.MediaItem {
        return when (this) {
            is Podcast -> buildPodcastItem(this, location)
            else -> (this as MediaObject).buildItemFromPlayable(location)
        }
    }

    /**
     * Returns null when the search throws, since any exception is swallowed by runCatching.
     * Results that are not MediaItem are dropped, and an empty string is passed as searchAll's
     * second argument.
     */
    fun search(query: String): List<MediaBrowserCompat.MediaItem>? {
        val location = getLocation.getCurrentLocation()
        val result = runCatching { searchRepository.searchAll(query, "") }
            .getOrNull()
        return result?.filterIsInstance<MediaItem>()?.map { it.toMediaItem(location) }
    }
}
