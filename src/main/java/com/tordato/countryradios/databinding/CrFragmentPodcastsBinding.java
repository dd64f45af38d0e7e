package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Binding for R.layout.cr_fragment_podcasts; every view with an id is required. */
public final class CrFragmentPodcastsBinding implements ViewBinding {
  @NonNull
  public final android.widget.LinearLayout rootView;

  @NonNull
  public final com.tordato.countryradios.base.customviews.MainActivityDynamicHeader header;

  @NonNull
  public final android.widget.ProgressBar progressBar;

  @NonNull
  public final android.widget.TextView textView;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvPodcasts;

  private CrFragmentPodcastsBinding(@NonNull android.widget.LinearLayout rootView, @NonNull com.tordato.countryradios.base.customviews.MainActivityDynamicHeader header, @NonNull android.widget.ProgressBar progressBar, @NonNull android.widget.TextView textView, @NonNull androidx.recyclerview.widget.RecyclerView rvPodcasts) {
    this.rootView = rootView;
    this.header = header;
    this.progressBar = progressBar;
    this.textView = textView;
    this.rvPodcasts = rvPodcasts;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentPodcastsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrFragmentPodcastsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_fragment_podcasts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentPodcastsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      com.tordato.countryradios.base.customviews.MainActivityDynamicHeader header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      id = R.id.progress_bar;
      android.widget.ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.text_view;
      android.widget.TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }
      id = R.id.rv_podcasts;
      androidx.recyclerview.widget.RecyclerView rvPodcasts = ViewBindings.findChildViewById(rootView, id);
      if (rvPodcasts == null) {
        break missingId;
      }
      return new CrFragmentPodcastsBinding((android.widget.LinearLayout) rootView, header, progressBar, textView, rvPodcasts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
