package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Binding for R.layout.cr_fragment_search; every view with an id is required. */
public final class CrFragmentSearchBinding implements ViewBinding {
  @NonNull
  public final android.widget.LinearLayout rootView;

  @NonNull
  public final com.tordato.countryradios.base.customviews.SearchDynamicHeaderView searchToolbar;

  @NonNull
  public final android.widget.ProgressBar progressBar;

  @NonNull
  public final android.widget.FrameLayout firstResultsContainer;

  @NonNull
  public final android.widget.FrameLayout secondResultsContainer;

  private CrFragmentSearchBinding(@NonNull android.widget.LinearLayout rootView, @NonNull com.tordato.countryradios.base.customviews.SearchDynamicHeaderView searchToolbar, @NonNull android.widget.ProgressBar progressBar, @NonNull android.widget.FrameLayout firstResultsContainer, @NonNull android.widget.FrameLayout secondResultsContainer) {
    this.rootView = rootView;
    this.searchToolbar = searchToolbar;
    this.progressBar = progressBar;
    this.firstResultsContainer = firstResultsContainer;
    this.secondResultsContainer = secondResultsContainer;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrFragmentSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentSearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.search_toolbar;
      com.tordato.countryradios.base.customviews.SearchDynamicHeaderView searchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (searchToolbar == null) {
        break missingId;
      }
      id = R.id.progress_bar;
      android.widget.ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.first_results_container;
      android.widget.FrameLayout firstResultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (firstResultsContainer == null) {
        break missingId;
      }
      id = R.id.second_results_container;
      android.widget.FrameLayout secondResultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondResultsContainer == null) {
        break missingId;
      }
      return new CrFragmentSearchBinding((android.widget.LinearLayout) rootView, searchToolbar, progressBar, firstResultsContainer, secondResultsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
