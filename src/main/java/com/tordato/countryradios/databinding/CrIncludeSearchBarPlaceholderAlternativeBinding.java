package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Binding for R.layout.cr_include_search_bar_placeholder_alternative; every view with an id is required. */
public final class CrIncludeSearchBarPlaceholderAlternativeBinding implements ViewBinding {
  @NonNull
  public final android.widget.FrameLayout rootView;

  private CrIncludeSearchBarPlaceholderAlternativeBinding(@NonNull android.widget.FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrIncludeSearchBarPlaceholderAlternativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrIncludeSearchBarPlaceholderAlternativeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_include_search_bar_placeholder_alternative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrIncludeSearchBarPlaceholderAlternativeBinding bind(@NonNull View rootView) {
    return new CrIncludeSearchBarPlaceholderAlternativeBinding((android.widget.FrameLayout) rootView);
  }
}
