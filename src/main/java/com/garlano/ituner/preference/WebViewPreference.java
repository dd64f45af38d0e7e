/*
 * A dialog preference that reads a url attribute from XML and uses a web view layout with no
 * message and no negative button.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.garlano.itunerlib.R;

public class WebViewPreference extends DialogPreference {
    public String url;

    public WebViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WebViewPreference);


        // The url is null when the attribute is absent; the array is recycled right after, as
        // TypedArray requires.
        url = typedArray.getString(R.styleable.WebViewPreference_url);
        typedArray.recycle();

        setDialogLayoutResource(R.layout.preference_dialog_webview);
        setDialogMessage(null);
        // Without a negative button, the dialog shows only the buttons its fragment adds.
        setNegativeButtonText(null);
    }

    public String getUrl() {
        return url;
    }
}
