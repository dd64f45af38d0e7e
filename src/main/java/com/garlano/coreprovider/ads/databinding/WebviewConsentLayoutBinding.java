package com.garlano.coreprovider.ads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.viewbinding.ViewBinding;

import com.garlano.coreprovider.ads.R;

public final class WebviewConsentLayoutBinding implements ViewBinding {
    private final WebView rootView;
    public final WebView webview;

    private WebviewConsentLayoutBinding(WebView rootView, WebView webview) {
        this.rootView = rootView;
        this.webview = webview;
    }

    @Override
    public WebView getRoot() {
        return rootView;
    }

    public static WebviewConsentLayoutBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.webview_consent_layout, null, false));
    }

    public static WebviewConsentLayoutBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        WebView webview = (WebView) rootView;
        return new WebviewConsentLayoutBinding(webview, webview);
    }
}
