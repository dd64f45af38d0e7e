/*
 * Binds the main list screen layout: a custom dynamic header, a progress bar, a recycler view and
 * a text view under a constraint layout root. inflate builds the layout from its resource,
 * optionally attaches it, and delegates to bind. bind resolves the four children in order and
 * stops with an exception at the first missing one.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.IdRes;
import com.tordato.countryradios.LayoutRes;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

public final class MainActivityBinding3 implements ViewBinding {
    public final ConstraintLayout root;

    public final MainActivityDynamicHeader header;

    public final ProgressBar progressBar;

    public final RecyclerView recyclerView;

    public final TextView textView;

    public MainActivityBinding3(ConstraintLayout root, MainActivityDynamicHeader header, ProgressBar progressBar, RecyclerView recyclerView, TextView textView) {
        this.root = root;
        this.header = header;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.textView = textView;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * The header is looked up first, then the progress bar, recycler view and text view; the root
     * passed in must be a ConstraintLayout, because it is cast when the binding is built.
     */
    public static MainActivityBinding3 bind(View rootView) {
        int id = IdRes.mainHeader;
        MainActivityDynamicHeader header = (MainActivityDynamicHeader) ViewBindings.findChildViewById(rootView, id);
        if (header != null) {
            id = IdRes.mainProgressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar != null) {
                id = IdRes.mainRecyclerView;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = IdRes.mainTextView;
                    TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (textView != null) {
                        return new MainActivityBinding3((ConstraintLayout) rootView, header, progressBar, recyclerView, textView);
                    }
                }
            }
        }
        // The message uses the resource name of id, which here is the ID whose lookup failed; for
        // example, it is mainRecyclerView when the header and progress bar exist but the list does
        // not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static MainActivityBinding3 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        int layoutId = LayoutRes.mainActivityList;
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
