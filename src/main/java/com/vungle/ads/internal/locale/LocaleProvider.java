/*
 * Declares two locale lookups, the language and the time zone id, each returned as a string.
 */
package com.vungle.ads.internal.locale;

public interface LocaleProvider {
    String getLanguage();

    String getTimeZoneId();
}
