/*
 * Builds the navigation requests that leave the search screen. Each action class pairs a fixed
 * destination action id with the one argument it carries, and packs that argument into a new
 * Bundle each time the navigator reads arguments. The companion factories are the entry points and
 * return the actions typed only as NavDirections. Equality and hash codes rest on the carried
 * argument alone, so two actions built with the same argument compare equal.
 */
package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.R
import java.io.Serializable

abstract class SearchFragmentDirections private constructor() {

    class ToPodcastDetailAction(
        val podcast: Podcast
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_searchFragment_to_podcastDetailFragment

        override val arguments: Bundle
            get() {
                val bundle = Bundle()
                // The Parcelable check runs before the Serializable one, so a Podcast type that
                // implements both is stored as a Parcelable under "argPodcast"; if it implements
                // neither, reading arguments throws UnsupportedOperationException.
                if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
                    bundle.putParcelable("argPodcast", this.podcast as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                    bundle.putSerializable("argPodcast", this.podcast as Serializable)
                } else {
                    throw UnsupportedOperationException(Podcast::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return bundle
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ToPodcastDetailAction) return false
            if (podcast != other.podcast) return false

            return true
        }

        override fun hashCode(): Int {
            return podcast.hashCode()
        }

        override fun toString(): String {
            return "ActionSearchFragmentToPodcastDetailFragment(argPodcast=$podcast)"
        }
    }

    class ToSearchResultsFullAction(
        val contentType: Int
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_to_searchResultsFullFragment

        override val arguments: Bundle
            get() {
                val bundle = Bundle()
                // The destination reads the Int back under the key "contentType"; the value is
                // passed through unchanged.
                bundle.putInt("contentType", this.contentType)
                return bundle
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ToSearchResultsFullAction) return false
            if (contentType != other.contentType) return false

            return true
        }

        override fun hashCode(): Int {
            // The hash is the contentType value itself (3 hashes to 3), which stays consistent
            // with equals comparing only that field.
            return contentType
        }

        override fun toString(): String {
            return "ActionToSearchResultsFullFragment(contentType=$contentType)"
        }
    }

    companion object {
        fun toPodcastDetail(argPodcast: Podcast): NavDirections =
                ToPodcastDetailAction(argPodcast)

        fun toSearchResultsFull(contentType: Int): NavDirections =
                ToSearchResultsFullAction(contentType)
    }
}
