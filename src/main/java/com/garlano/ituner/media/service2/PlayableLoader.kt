package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.mytuner.dataprovider.db.objects.Radio

class PlayableLoader(
    private val query: String,
    private val service: MediaPlaybackService
) {
    operator fun invoke() {
        // A blank query picks at random from topRadios(100); nothing plays if it returns none.
        val radio: Radio? =
            if (query.isBlank()) service.radioRepository.topRadios(100).randomOrNull()
            else service.radioRepository.bySlug(query)

        radio ?: return
        // Assumes radio.mediaID always parses.
        val mapping = MediaSessionMapping.parser.matches(radio.mediaID)!!
        service.playMediaId(mapping, null, null)
    }
}
