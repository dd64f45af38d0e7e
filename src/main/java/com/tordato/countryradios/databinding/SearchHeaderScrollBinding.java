/*
 * Binds a RelativeLayout root with two FrameLayouts, a SearchDynamicHeaderView, a
 * CoordinatorLayout, a NestedScrollView and a ProgressBar. inflate builds
 * Layouts.searchHeaderScroll and calls bind. bind resolves the six children in a fixed order,
 * creates the binding only when every lookup succeeds, and otherwise throws naming the first
 * missing id.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.Layouts;
import com.tordato.countryradios.ViewIds;
import com.tordato.countryradios.base.customviews.SearchDynamicHeaderView;

public final class SearchHeaderScrollBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final FrameLayout topFrame;
    public final FrameLayout bottomFrame;
    public final SearchDynamicHeaderView searchHeader;
    public final CoordinatorLayout coordinatorLayout;
    public final NestedScrollView scrollView;
    public final ProgressBar progressBar;

    public SearchHeaderScrollBinding(RelativeLayout rootView, FrameLayout topFrame, FrameLayout bottomFrame, SearchDynamicHeaderView searchHeader, CoordinatorLayout coordinatorLayout, NestedScrollView scrollView, ProgressBar progressBar) {
        this.rootView = rootView;
        this.topFrame = topFrame;
        this.bottomFrame = bottomFrame;
        this.searchHeader = searchHeader;
        this.coordinatorLayout = coordinatorLayout;
        this.scrollView = scrollView;
        this.progressBar = progressBar;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static SearchHeaderScrollBinding bind(View view) {
        // The order is top frame, bottom frame, header, coordinator, scroll view, progress bar. A
        // failure stops the chain there, so later views are never looked up.
        int id = ViewIds.topFrame;
        FrameLayout topFrame = (FrameLayout) ViewBindings.findChildViewById(view, id);
        if (topFrame != null) {
            id = ViewIds.bottomFrame;
            FrameLayout bottomFrame = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (bottomFrame != null) {
                // This reuses ViewIds.dynamicHeader but casts the result to
                // SearchDynamicHeaderView, while other bindings cast the same id to
                // MainActivityDynamicHeader. Each layout must therefore hold the matching type
                // under that id, or the cast throws ClassCastException.
                id = ViewIds.dynamicHeader;
                SearchDynamicHeaderView searchHeader = (SearchDynamicHeaderView) ViewBindings.findChildViewById(view, id);
                if (searchHeader != null) {
                    id = ViewIds.searchCoordinatorLayout;
                    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ViewBindings.findChildViewById(view, id);
                    if (coordinatorLayout != null) {
                        id = ViewIds.scrollView;
                        NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(view, id);
                        if (scrollView != null) {
                            id = ViewIds.progressBar;
                            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                            if (progressBar != null) {
                                // The root must be a RelativeLayout for this cast. All six
                                // children are non-null here.
                                return new SearchHeaderScrollBinding((RelativeLayout) view, topFrame, bottomFrame, searchHeader, coordinatorLayout, scrollView, progressBar);
                            }
                        }
                    }
                }
            }
        }
        // id holds the id of the failed lookup. For example, if the coordinator is missing, the
        // message names ViewIds.searchCoordinatorLayout.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static SearchHeaderScrollBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Attachment to viewGroup happens only through addView when z is true, and viewGroup must
        // be non-null then.
        View inflate = layoutInflater.inflate(Layouts.searchHeaderScroll, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
