/*
 * Binds the listing screen frame, a RelativeLayout root with back and action buttons, a
 * FrameLayout content area, a ListingTypeView and a nested summary section. inflate builds the
 * layout detached, adds it to parent on request, and calls bind. bind resolves the five ids in
 * order and passes the summary view to SearchBarBinding.bind, which yields a nested holder. The
 * first id missing at this level is reported by resource name. Any exception from the nested bind
 * passes through uncaught.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.IdRes;
import com.tordato.countryradios.LayoutRes;
import com.tordato.countryradios.base.customviews.ListingTypeView;

public final class ListingFrameBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final AppCompatImageButton actionButton;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final ListingTypeView listingType;

  /**
   * The summary is held as a nested binding rather than a raw view, so its inner views are reached
   * through this object.
   */
  @NonNull
  public final SearchBarBinding summary;

  public ListingFrameBinding(@NonNull RelativeLayout root, @NonNull ImageButton backButton,
      @NonNull AppCompatImageButton actionButton, @NonNull FrameLayout contentLayout,
      @NonNull ListingTypeView listingType, @NonNull SearchBarBinding summary) {
    this.root = root;
    this.backButton = backButton;
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.listingType = listingType;
    this.summary = summary;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ListingFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false lets a non-null parent supply layout params; addView below is
    // what attaches the view.
    View root = inflater.inflate(LayoutRes.listingFrame, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListingFrameBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by name.
    int id;
    // Stops at the first missing id. If backButton and actionButton exist but contentLayout does
    // not, the message names contentLayout.
    missingId: {
      id = IdRes.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = IdRes.actionButton;
      AppCompatImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = IdRes.contentLayout;
      // Here the view found under contentLayout is expected to be a FrameLayout.
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = IdRes.listingType;
      ListingTypeView listingType = ViewBindings.findChildViewById(rootView, id);
      if (listingType == null) {
        break missingId;
      }

      id = IdRes.summary;
      View summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }
      // The nested bind runs only after summary was found, and it does its own lookups within the
      // summary subtree.
      SearchBarBinding binding_summary = SearchBarBinding.bind(summary);

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ListingFrameBinding((RelativeLayout) rootView, backButton, actionButton,
          contentLayout, listingType, binding_summary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
