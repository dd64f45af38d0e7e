/*
 * Builds navigation directions for the main graph. Two actions carry no arguments. The
 * podcast-detail action holds a Podcast and packs it into a Bundle under "argPodcast" when its
 * arguments are read.
 */
package com.tordato.countryradios

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.radios.fi.R
import java.io.Serializable

class CrNavGraphMainDirections private constructor() {
    companion object {
        fun actionToSearchFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_to_searchFragment)

        fun actionToPodcastDetailFragment(argPodcast: Podcast): NavDirections = ActionToPodcastDetailFragment(argPodcast)

        fun actionGlobalToReorderFavorites(): NavDirections = ActionOnlyNavDirections(R.id.action_global_to_reorder_favorites)
    }

    /**
     * Because this is a data class, two instances holding equal podcasts compare equal.
     */
    data class ActionToPodcastDetailFragment(
        val argPodcast: Podcast
    ) : NavDirections {
        override val actionId: Int = R.id.action_to_podcastDetailFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Parcelable is checked before Serializable, so a type that implements both is
                // stored as Parcelable. The check uses the Podcast class, not the runtime
                // instance.
                if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putParcelable("argPodcast", this.argPodcast as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putSerializable("argPodcast", this.argPodcast as Serializable)
                } else {
                    // If Podcast implements neither interface, a Bundle cannot hold it, so reading
                    // the arguments throws.
                    throw UnsupportedOperationException(Podcast::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }
}
