/*
 * Builds NavDirections for the app's navigation actions. Each companion factory returns either an
 * ActionOnlyNavDirections, which has only an action id, or a data class whose arguments getter
 * packs its value into a Bundle under a fixed key. The private constructor means the outer class
 * is used only through its nested classes and companion.
 */
package com.tordato.countryradios

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import java.io.Serializable

abstract class NavigationDirections private constructor() {

    data class ActionGlobalToPreferences(
        val ARGPREFERENCESRES: Int
    ) : NavDirections {
        override val actionId: Int = R.id.view_id_b

        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read of arguments.
                return Bundle().apply {
                    putInt("ARG_PREFERENCES_RES", ARGPREFERENCESRES)
                }
            }
    }

    data class ActionToPodcastDetailFragment(
        val argPodcast: Podcast
    ) : NavDirections {
        override val actionId: Int = R.id.view_id_q

        override val arguments: Bundle
            get() {
                return Bundle().apply {
                    // The test looks at the Podcast class rather than the instance, so the same
                    // branch is taken every time, and Parcelable wins if Podcast implements both.
                    if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
                        putParcelable("argPodcast", argPodcast as Parcelable)
                    } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                        putSerializable("argPodcast", argPodcast as Serializable)
                    } else {
                        // This exception is thrown on each read of arguments, not when the
                        // direction is created.
                        throw UnsupportedOperationException(
                            Podcast::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                        )
                    }
                }
            }
    }

    companion object {
        /**
         * With no argument, the default R.xml.xml_a is passed on as ARG_PREFERENCES_RES.
         */
        fun actionGlobalToPreferences(
            argPreferencesRes: Int = R.xml.xml_a
        ): NavDirections = ActionGlobalToPreferences(argPreferencesRes)

        fun actionGlobalToHome(): NavDirections =
            ActionOnlyNavDirections(R.id.view_id_c)

        fun actionToPodcastDetail(
            argPodcast: Podcast
        ): NavDirections = ActionToPodcastDetailFragment(argPodcast)

        fun actionGlobalToSettings(): NavDirections =
            ActionOnlyNavDirections(R.id.view_id_s)

        fun favoritesRecents(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_to_favorites_recents)
    }
}
