/*
 * Binds a RelativeLayout root whose only required child is a MainActivityDynamicHeader found under
 * ViewIds.dynamicHeader. inflate builds Layouts.dynamicHeader, optionally attaches it to the
 * parent, and hands the result to bind. bind either returns the binding or throws naming the
 * header id.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.Layouts;
import com.tordato.countryradios.ViewIds;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

public final class DynamicHeaderBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final MainActivityDynamicHeader header;

    public DynamicHeaderBinding(RelativeLayout rootView, MainActivityDynamicHeader header) {
        this.rootView = rootView;
        this.header = header;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static DynamicHeaderBinding bind(View view) {
        int i = ViewIds.dynamicHeader;
        // Only this one child is required. If the header is absent, i still holds
        // ViewIds.dynamicHeader, which the exception message resolves to a resource name.
        MainActivityDynamicHeader findViewById = ViewBindings.findChildViewById(view, i);
        if (findViewById != null) {
            return new DynamicHeaderBinding((RelativeLayout) view, findViewById);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static DynamicHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(Layouts.dynamicHeader, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
