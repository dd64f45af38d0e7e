/*
 * Shows or hides both clock views together and, when active, copies every text change of the
 * invisible clock into the visible one, restyling the AM/PM suffix on the way.
 */
package com.tordato.countryradios.screens.player

import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.tordato.countryradios.databinding.ActivitySlidingPlayerSimplifiedBinding

fun ActivitySlidingPlayerSimplifiedBinding.styleClock(isActive: Boolean) {
    invisibleClock.isVisible = isActive
    realClock.isVisible = isActive
    if (isActive) {
        // mirror the clock text, hiding the character before AM/PM (when there is one) and shrinking the AM/PM marker
        val amPmLetterSpan = RelativeSizeSpan(0f)
        val amPmWordSpan = RelativeSizeSpan(0.35f)
        val amPmMarkers = listOf("AM", "PM")
        invisibleClock.doAfterTextChanged { text ->
            realClock.text = if (text != null) {
                // For example "10:45 PM" gives index 6, so the space at 5 is shrunk to zero size
                // and "PM" is drawn at 35%; text with no marker is copied unchanged.
                val index = text.indexOfAny(amPmMarkers)
                if (index != -1) {
                    val split = SpannableString(text)
                    // When the marker is at index 0 there is no preceding character, so only the
                    // marker span is set.
                    if (index > 0) split.setSpan(amPmLetterSpan, index - 1, index, 0x21)
                    split.setSpan(amPmWordSpan, index, split.length, 0x21)
                    split
                } else {
                    text
                }
            } else {
                null
            }
        }
    }
}
