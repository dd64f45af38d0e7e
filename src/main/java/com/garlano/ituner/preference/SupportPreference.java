/*
 * Web view preference whose URL pattern gets the current locale filled in at construction.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.garlano.coreprovider.android.LocaleTags;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SupportPreference extends WebViewPreference {
    public SupportPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        String locale;
        try {
            locale = URLEncoder.encode(LocaleTags.toLocaleTag(context.getResources().getConfiguration().locale), "utf-8");
        } catch (UnsupportedEncodingException e) {
            locale = "en_US";
        }

        // The XML url is used as a format pattern, so a %s in it receives the URL-encoded locale
        // tag, or "en_US" if encoding fails.
        url = String.format(url, locale);
    }
}
