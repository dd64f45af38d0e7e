/*
 * Binds a listing item layout whose RelativeLayout root holds back and action buttons, a
 * LinearLayout content area, a ListingTypeView and a nested summary bar. inflate creates it
 * unattached, adds it to parent if asked, and passes it to bind. bind looks up the same five ids
 * as the listing frame binding, but it expects contentLayout to be a LinearLayout and wraps
 * summary with TextBarBinding. The first id missing at this level is named in the
 * NullPointerException. Exceptions from the nested bind propagate unchanged.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.IdRes;
import com.tordato.countryradios.LayoutRes;
import com.tordato.countryradios.base.customviews.ListingTypeView;

public final class ListingItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final AppCompatImageButton actionButton;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ListingTypeView listingType;

  /**
   * A nested binding for the summary section, so its own child views are available through this
   * field.
   */
  @NonNull
  public final TextBarBinding summary;

  public ListingItemBinding(@NonNull RelativeLayout root, @NonNull ImageButton backButton,
      @NonNull AppCompatImageButton actionButton, @NonNull LinearLayout contentLayout,
      @NonNull ListingTypeView listingType, @NonNull TextBarBinding summary) {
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
  public static ListingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater use a non-null parent only for layout params; the view is
    // attached below if requested.
    View root = inflater.inflate(LayoutRes.listingItem, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListingItemBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by name.
    int id;
    // For example, if listingType is absent, the three earlier lookups succeed, id ends as
    // listingType, and summary is not searched.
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
      // In this layout the contentLayout id must resolve to a LinearLayout.
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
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
      // TextBarBinding.bind is reached only once the summary view exists, and it resolves that
      // subtree's own children.
      TextBarBinding binding_summary = TextBarBinding.bind(summary);

      // The inflated root has to be a RelativeLayout for this cast.
      return new ListingItemBinding((RelativeLayout) rootView, backButton, actionButton,
          contentLayout, listingType, binding_summary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
