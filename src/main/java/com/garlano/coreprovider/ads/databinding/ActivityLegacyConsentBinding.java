package com.garlano.coreprovider.ads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.coreprovider.ads.R;

public final class ActivityLegacyConsentBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final LinearLayout crConsentLayout;
    public final TextView tvTitle;
    public final TextView tvMessageFirst;
    public final TextView tvMessageSecond;
    public final TextView tvMessageThird;
    public final TextView tvMessageLink;
    public final LinearLayout crConsentButtonsContainer;
    public final Button btnConsentYes;
    public final Button btnConsentNo;
    public final ProgressBar pbConsentLoading;

    private ActivityLegacyConsentBinding(FrameLayout rootView, LinearLayout crConsentLayout, TextView tvTitle,
            TextView tvMessageFirst, TextView tvMessageSecond, TextView tvMessageThird, TextView tvMessageLink,
            LinearLayout crConsentButtonsContainer, Button btnConsentYes, Button btnConsentNo,
            ProgressBar pbConsentLoading) {
        this.rootView = rootView;
        this.crConsentLayout = crConsentLayout;
        this.tvTitle = tvTitle;
        this.tvMessageFirst = tvMessageFirst;
        this.tvMessageSecond = tvMessageSecond;
        this.tvMessageThird = tvMessageThird;
        this.tvMessageLink = tvMessageLink;
        this.crConsentButtonsContainer = crConsentButtonsContainer;
        this.btnConsentYes = btnConsentYes;
        this.btnConsentNo = btnConsentNo;
        this.pbConsentLoading = pbConsentLoading;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityLegacyConsentBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_legacy_consent, null, false));
    }

    public static ActivityLegacyConsentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_legacy_consent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLegacyConsentBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.cr_consent_layout;
            LinearLayout crConsentLayout = ViewBindings.findChildViewById(rootView, id);
            if (crConsentLayout == null) break missingId;
            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) break missingId;
            id = R.id.tv_message_first;
            TextView tvMessageFirst = ViewBindings.findChildViewById(rootView, id);
            if (tvMessageFirst == null) break missingId;
            id = R.id.tv_message_second;
            TextView tvMessageSecond = ViewBindings.findChildViewById(rootView, id);
            if (tvMessageSecond == null) break missingId;
            id = R.id.tv_message_third;
            TextView tvMessageThird = ViewBindings.findChildViewById(rootView, id);
            if (tvMessageThird == null) break missingId;
            id = R.id.tv_message_link;
            TextView tvMessageLink = ViewBindings.findChildViewById(rootView, id);
            if (tvMessageLink == null) break missingId;
            id = R.id.cr_consent_buttons_container;
            LinearLayout crConsentButtonsContainer = ViewBindings.findChildViewById(rootView, id);
            if (crConsentButtonsContainer == null) break missingId;
            id = R.id.btn_consent_yes;
            Button btnConsentYes = ViewBindings.findChildViewById(rootView, id);
            if (btnConsentYes == null) break missingId;
            id = R.id.btn_consent_no;
            Button btnConsentNo = ViewBindings.findChildViewById(rootView, id);
            if (btnConsentNo == null) break missingId;
            id = R.id.pb_consent_loading;
            ProgressBar pbConsentLoading = ViewBindings.findChildViewById(rootView, id);
            if (pbConsentLoading == null) break missingId;
            return new ActivityLegacyConsentBinding((FrameLayout) rootView, crConsentLayout, tvTitle, tvMessageFirst,
                    tvMessageSecond, tvMessageThird, tvMessageLink, crConsentButtonsContainer, btnConsentYes,
                    btnConsentNo, pbConsentLoading);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
