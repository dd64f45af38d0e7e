/*
 * Plays a random related radio: it asks Radio.getRelated for radios related to the given one by id
 * and country, passing 5, drops unavailable ones, and plays one.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.BaseApplication
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.mytuner.dataprovider.db.objects.Radio

class RelatedPlayableLoader(
    private val radio: Radio,
    private val service: MediaPlaybackService
) {
    operator fun invoke() {
        val app = BaseApplication.getInstance()
        val session = app.daoSession

        val radioList = Radio.getRelated(session, radio.radioId, radio.countryId, 5)
            .filterNot { it.isUnavailable }
        // If none are returned or all are unavailable, randomOrNull gives null, mediaId stays null
        // and nothing is played.
        val selected = radioList.randomOrNull()
        val mediaId = selected?.let { MediaSessionMapping.RadioId(it.objectId) }

        mediaId?.also { service.playMediaId(it, null, null) }
    }
}
