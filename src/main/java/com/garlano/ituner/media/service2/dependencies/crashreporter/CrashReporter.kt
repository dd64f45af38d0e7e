/*
 * Sends exceptions to Crashlytics and tags later reports with the current playable's id, title and
 * class name as custom keys.
 */
package com.garlano.ituner.media.service2.dependencies.crashreporter

import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports exceptions and the current playable to Firebase Crashlytics.
 */
object CrashReporter : ErrorReporter {
    override fun recordException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    override fun setPlayableKeys(playable: MediaObject?) {
        // With a null playable the keys become 0 and empty strings, overwriting the previous
        // playable's values.
        val id: Long = playable?.getObjectId() ?: 0L
        val title: String = playable?.getTitle() ?: ""
        val type: String = playable?.javaClass?.simpleName ?: ""

        with(FirebaseCrashlytics.getInstance()) {
            setCustomKey("PLAYABLE_TYPE", type)
            setCustomKey("PLAYABLE_NAME", title)
            setCustomKey("PLAYABLE_ID", id)
        }
    }
}
