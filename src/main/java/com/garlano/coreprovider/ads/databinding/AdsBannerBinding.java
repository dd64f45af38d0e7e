/*
 * Binds the banner layout's views into typed fields. inflate and inflateWithParent inflate
 * AdsLayoutRes.bannerAdLayoutId and pass the result to bind, which looks up the progress bar and
 * then the web view by id. A missing view stops binding with a NullPointerException that names the
 * resource, so the layout and AdsViewIds must agree.
 */
package com.garlano.coreprovider.ads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.coreprovider.ads.AdsLayoutRes;
import com.garlano.coreprovider.ads.AdsViewIds;

public final class AdsBannerBinding implements ViewBinding {

    public final RelativeLayout root;
    public final ProgressBar progressBar;
    public final WebView webView;

    public AdsBannerBinding(RelativeLayout root, ProgressBar progressBar, WebView webView) {
        this.root = root;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public static AdsBannerBinding inflate(LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    public static AdsBannerBinding inflateWithParent(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches the view itself; when attachToParent is true the view is
        // added below, and parent must then be non-null.
        View root = inflater.inflate(AdsLayoutRes.bannerAdLayoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AdsBannerBinding bind(View rootView) {
        // Leaving the block means the view with the current id is missing
        int id;
        missingId: {
            id = AdsViewIds.bannerProgressBarId;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = AdsViewIds.bannerWebViewId;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The cast assumes the layout root is a RelativeLayout; any other root type throws
            // ClassCastException.
            return new AdsBannerBinding((RelativeLayout) rootView, progressBar, webView);
        }
        // id still holds the failed id, for example bannerWebViewId when the progress bar was
        // found but the web view was not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
