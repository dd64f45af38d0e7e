package com.garlano.mytuner.dataprovider.db.objects.userdata

import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.MediaObject

/**
 * A favourite or recent selection of the user: the item, when it was selected (seconds) and, for
 * favourites, its position.
 */
data class UserData(
    val mediaItem: MediaItem,
    val timestamp: Long,
    val ordinal: Int,
    val subtype: SelectionType
) {
    /** The favourite position (higher first). */
    val order: Int get() = ordinal

    /** The item's title ("" when it has none). */
    val name: String get() = (mediaItem as? MediaObject)?.title ?: ""

    enum class EntityType { RADIO, PODCAST }

    enum class SelectionType { FAVORITE, RECENT }
}
