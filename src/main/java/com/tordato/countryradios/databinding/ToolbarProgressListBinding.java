/*
 * Binds a ConstraintLayout root with a ProgressBar, a RecyclerView, a Toolbar and a TextView.
 * inflate builds Layouts.toolbarProgressList and delegates to bind. bind checks the children in
 * order and constructs the binding only when all four are present. Otherwise it throws a
 * NullPointerException naming the first id that was not found.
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

import com.tordato.countryradios.Layouts;
import com.tordato.countryradios.ViewIds;

public final class ToolbarProgressListBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final Toolbar toolbar;
    public final TextView textView;

    public ToolbarProgressListBinding(ConstraintLayout rootView, ProgressBar progressBar, RecyclerView recyclerView, Toolbar toolbar, TextView textView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.textView = textView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ToolbarProgressListBinding bind(View view) {
        // The progress bar is looked up first here under ViewIds.progressBar. The list uses
        // ViewIds.toolbarRecyclerView, not ViewIds.listRecyclerView as in ToolbarListBinding.
        int id = ViewIds.progressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
        if (progressBar != null) {
            id = ViewIds.toolbarRecyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (recyclerView != null) {
                id = ViewIds.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                if (toolbar != null) {
                    id = ViewIds.toolbarText;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        // The root must be a ConstraintLayout. Any other root type throws
                        // ClassCastException here, even though every child was found.
                        return new ToolbarProgressListBinding((ConstraintLayout) view, progressBar, recyclerView, toolbar, textView);
                    }
                }
            }
        }
        // id names the failing lookup. For example, a layout with no toolbar text reports
        // ViewIds.toolbarText.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ToolbarProgressListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // false defers attachment so that viewGroup only supplies layout params. addView below
        // attaches the view when z is true.
        View inflate = layoutInflater.inflate(Layouts.toolbarProgressList, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
