/*
 * Builds the navigation action from the full search results screen to the podcast detail screen,
 * carrying the chosen podcast. The companion factory wraps the podcast in a private NavDirections
 * whose action id and argument Bundle are read by the navigation component. The Bundle is built
 * anew on each read and stores the podcast under "argPodcast", using whichever of Parcelable or
 * Serializable its class implements.
 */
package com.tordato.countryradios.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.R
import java.io.Serializable

sealed class SearchResultsFullFragmentDirections {

    companion object {

        fun actionSearchResultsFullFragmentToPodcastDetailFragment(
            argPodcast: Podcast
        ): NavDirections = SearchResultsToPodcastAction(argPodcast)
    }

    private data class SearchResultsToPodcastAction(
        val argPodcast: Podcast
    ) : NavDirections {

        override val actionId = R.id.action_searchResultsFullFragment_to_podcastDetailFragment

        override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                val result = Bundle()
                // Parcelable is checked first, so a class implementing both is stored as
                // Parcelable.
                if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putParcelable("argPodcast", this.argPodcast as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putSerializable("argPodcast", this.argPodcast as Serializable)
                } else {
                    throw UnsupportedOperationException(
                            Podcast::class.java.name +
                                    " must implement Parcelable or Serializable or must" +
                                    " be an Enum.")
                }
                return result
            }

        override fun toString(): String =
            "ActionSearchResultsFullFragmentToPodcastDetailFragment(argPodcast=$argPodcast)"
    }
}
