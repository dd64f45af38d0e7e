/*
 * Defines the two kinds of home tab entry: a radio by id, or a podcast.
 */
package com.garlano.ituner.repositories.hometabs

import com.garlano.mytuner.dataprovider.api.Podcast2

sealed interface HomeTabItem {

  data class RadioData(
      val radioId: Long,
  ) : HomeTabItem

  data class PodcastData(
      val podcast: Podcast2,
  ) : HomeTabItem
}
