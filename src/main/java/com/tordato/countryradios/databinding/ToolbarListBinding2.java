/*
 * Binds a list screen made of a toolbar, a progress bar, a recycler view and a text view inside a
 * constraint layout root. inflate creates the view from the toolbarList layout, adds it to the
 * parent only on request, and passes it to bind. bind resolves the children in order and throws,
 * naming the first missing ID.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.IdRes;
import com.tordato.countryradios.LayoutRes;

public final class ToolbarListBinding2 implements ViewBinding {
    public final ConstraintLayout root;

    public final ProgressBar progressBar;

    public final RecyclerView recyclerView;

    public final Toolbar toolbar;

    public final TextView textView;

    public ToolbarListBinding2(ConstraintLayout root, ProgressBar progressBar, RecyclerView recyclerView, Toolbar toolbar, TextView textView) {
        this.root = root;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.textView = textView;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Lookup order is progress bar, recycler view, toolbar, text view, so if several are missing
     * only the earliest is reported; with no progress bar, the message names listProgressBar even
     * if the toolbar is missing too.
     */
    public static ToolbarListBinding2 bind(View rootView) {
        int id = IdRes.listProgressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (progressBar != null) {
            id = IdRes.listRecyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                id = IdRes.listToolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
                if (toolbar != null) {
                    id = IdRes.listTextView;
                    TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (textView != null) {
                        return new ToolbarListBinding2((ConstraintLayout) rootView, progressBar, recyclerView, toolbar, textView);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ToolbarListBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        int layoutId = LayoutRes.toolbarList;
        // attachToRoot is false, so the inflated root itself is returned here; when attachToParent
        // is true, parent must be non-null because addView is called on it.
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
