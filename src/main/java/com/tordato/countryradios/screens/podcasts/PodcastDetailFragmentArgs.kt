/*
 * Reads the podcast detail screen's single required argument from a Bundle and wraps it in a value
 * object. fromBundle fails fast: a missing key throws IllegalArgumentException, a Podcast type
 * that is neither Parcelable nor Serializable throws UnsupportedOperationException, and a stored
 * null fails requireNotNull.
 */
package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import android.os.Parcelable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import java.io.Serializable

data class PodcastDetailFragmentArgs(
    val argPodcast: Podcast,
) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PodcastDetailFragmentArgs {
            // Set before any read, so the stored Podcast is unmarshalled with this app's class
            // loader.
            bundle.classLoader = PodcastDetailFragmentArgs::class.java.classLoader
            val __argPodcast: Podcast?
            if (bundle.containsKey("argPodcast")) {
                // Checked at runtime on the Podcast class itself, before the value is cast.
                if (Parcelable::class.java.isAssignableFrom(Podcast::class.java) ||
                    Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                    __argPodcast = bundle.get("argPodcast") as Podcast?
                } else {
                    throw UnsupportedOperationException(Podcast::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"argPodcast\" is missing and does " +
                        "not have an android:defaultValue")
            }
            requireNotNull(__argPodcast) { "Argument \"argPodcast\" is marked as non-null but was " +
                    "passed a null value." }
            return PodcastDetailFragmentArgs(argPodcast = __argPodcast)
        }
    }
}
