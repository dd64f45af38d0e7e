package com.garlano.mytuner.dataprovider.db.objects.userdata

import com.garlano.mytuner.dataprovider.db.objects.MediaItem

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
    enum class EntityType { RADIO, PODCAST }

    enum class SelectionType { FAVORITE, RECENT }
}
