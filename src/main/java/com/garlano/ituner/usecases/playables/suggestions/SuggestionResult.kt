package com.garlano.ituner.usecases.playables.suggestions

import com.garlano.mytuner.dataprovider.db.objects.Radio

/** The four radios of the suggestions notification and the delay it is scheduled with. */
data class SuggestionResult(
    val scheduleDelay: Int,
    val firstItem: Radio,
    val secondItem: Radio,
    val thirdItem: Radio,
    val fourthItem: Radio,
)
