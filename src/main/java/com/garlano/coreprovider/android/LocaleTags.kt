/*
 * Builds a language_country tag from a Locale, joined by an underscore rather than a hyphen.
 */
package com.garlano.coreprovider.android

import java.util.Locale

internal abstract class LocaleTags {

    companion object {
        // Maps legacy ISO 639 language codes to their current forms
        @JvmStatic
        fun toLocaleTag(locale: Locale): String = StringBuilder().apply {
            append(when(locale.language){
                "iw" -> "he"
                "in" -> "id"
                "ji" -> "yi"
                else -> locale.language
            })
            // An empty country still gets the separator, so Locale("iw") yields "he_".
            append("_")
            append(locale.country)
        }.toString()
    }
}
