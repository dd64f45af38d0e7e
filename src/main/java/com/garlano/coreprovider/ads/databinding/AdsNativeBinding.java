/*
 * Binds the native ad layout's eleven child views into typed public fields. inflate and
 * inflateWithParent inflate AdsLayoutRes.nativeAdLayoutId and pass the result to bind. bind looks
 * up each view by its AdsViewIds entry in a fixed order and builds the binding only if every view
 * is present. The first view that is not found stops the search and is reported by resource name
 * in a NullPointerException, so the layout file and the ids must agree.
 */
package com.garlano.coreprovider.ads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.coreprovider.ads.AdsLayoutRes;
import com.garlano.coreprovider.ads.AdsViewIds;

public final class AdsNativeBinding implements ViewBinding {

    /**
     * Root of the inflated layout, returned by getRoot; bind requires it to be a FrameLayout.
     */
    public final FrameLayout root;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final LinearLayout buttonsLayout;
    public final LinearLayout contentLayout;
    public final ImageView iconImage;
    public final ProgressBar progressBar;
    public final TextView titleText;
    public final TextView bodyText;
    public final TextView headlineText;
    public final TextView advertiserText;
    public final TextView callToActionText;

    public AdsNativeBinding(FrameLayout root, Button primaryButton, Button secondaryButton,
            LinearLayout buttonsLayout, LinearLayout contentLayout, ImageView iconImage,
            ProgressBar progressBar, TextView titleText, TextView bodyText, TextView headlineText,
            TextView advertiserText, TextView callToActionText) {
        this.root = root;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.buttonsLayout = buttonsLayout;
        this.contentLayout = contentLayout;
        this.iconImage = iconImage;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.bodyText = bodyText;
        this.headlineText = headlineText;
        this.advertiserText = advertiserText;
        this.callToActionText = callToActionText;
    }

    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so the root's layout params are not resolved against any container.
     */
    public static AdsNativeBinding inflate(LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    public static AdsNativeBinding inflateWithParent(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Always inflates unattached and then adds the view by hand, so passing attachToParent
        // true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(AdsLayoutRes.nativeAdLayoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binds the same root view whether or not it was attached.
        return bind(root);
    }

    /**
     * Searches below rootView with ViewBindings.findChildViewById; the view found for each id must
     * be of the declared field type, or the implicit cast throws ClassCastException.
     */
    public static AdsNativeBinding bind(View rootView) {
        // Leaving the block means the view with the current id is missing
        int id;
        // id is assigned before every lookup; for example, if only advertiserText is absent, id
        // ends as advertiserTextId after nine successful lookups.
        missingId: {
            id = AdsViewIds.primaryButtonId;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = AdsViewIds.secondaryButtonId;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = AdsViewIds.buttonsLayoutId;
            LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonsLayout == null) {
                break missingId;
            }

            id = AdsViewIds.contentLayoutId;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = AdsViewIds.iconImageId;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = AdsViewIds.progressBarId;
            // Uses progressBarId, not the banner's bannerProgressBarId.
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = AdsViewIds.titleTextId;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = AdsViewIds.bodyTextId;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = AdsViewIds.headlineTextId;
            TextView headlineText = ViewBindings.findChildViewById(rootView, id);
            if (headlineText == null) {
                break missingId;
            }

            id = AdsViewIds.advertiserTextId;
            TextView advertiserText = ViewBindings.findChildViewById(rootView, id);
            if (advertiserText == null) {
                break missingId;
            }

            id = AdsViewIds.callToActionTextId;
            TextView callToActionText = ViewBindings.findChildViewById(rootView, id);
            if (callToActionText == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeeded; the FrameLayout cast throws
            // ClassCastException if the layout root has another type.
            return new AdsNativeBinding((FrameLayout) rootView, primaryButton, secondaryButton,
                buttonsLayout, contentLayout, iconImage, progressBar, titleText, bodyText,
                headlineText, advertiserText, callToActionText);
        }
        // getResourceName throws Resources.NotFoundException if the id is unknown to the
        // resources, and that exception then replaces the NullPointerException below.
        String missingId = rootView.getResources().getResourceName(id);
        // The message reads Missing required view with ID: followed by the package:type/name
        // string from getResourceName.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
