/*
 * Shows a WebViewPreference's URL in a dialog, with JavaScript enabled and a progress bar that
 * hides once the page has loaded. Subclasses add buttons through the builder hook.
 */
package com.garlano.ituner.preference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.itunerlib.R;

public class WebViewDialogFragment extends PreferenceDialogFragmentCompat {
    public ProgressBar progressBar;
    /**
     * The client is shared by the fragment and checks the progress bar for null, since the layout
     * may not contain one.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    public static WebViewDialogFragment newInstance(String key) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();

        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);

        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // The bar is kept in a field so the client can hide it when loading finishes.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        WebViewPreference preference = (WebViewPreference) getPreference();

        WebView webView = (WebView) view.findViewById(R.id.web_view);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        // The URL comes from the preference's XML attribute, and for SupportPreference it has the
        // locale filled in.
        webView.loadUrl(preference.getUrl());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {

    }
}
