package com.garlano.mytuner.dataprovider.api

import java.util.Locale

internal object LocaleUtils {

    /**
     * Builds "language_country"; for example, a Locale of "iw" and "IL" gives "he_IL". A locale
     * with no country gives a trailing underscore, as in "en_".
     */
    fun toApiLocaleCode(locale: Locale): String {
        var language = locale.language

        // Map the legacy language codes for Hebrew, Indonesian and Yiddish to the current ones.
        if (language == Locale("iw").language) {
            language = "he"
        } else if (language == Locale("in").language) {
            language = "id"
        } else if (language == Locale("ji").language) {
            language = "yi"
        }
        return language + "_" + locale.country
    }

    fun toApiLocale(locale: Locale): String {
        val apiLocale: String
        apiLocale = toApiLocaleCode(locale)
        return apiLocale
    }
}
