package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Binding for R.layout.fragment_sliding_player_detail_simplified; every view with an id is required. */
public final class FragmentSlidingPlayerDetailSimplifiedBinding implements ViewBinding {
  @NonNull
  public final android.widget.FrameLayout rootView;

  private FragmentSlidingPlayerDetailSimplifiedBinding(@NonNull android.widget.FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSlidingPlayerDetailSimplifiedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSlidingPlayerDetailSimplifiedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sliding_player_detail_simplified, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSlidingPlayerDetailSimplifiedBinding bind(@NonNull View rootView) {
    return new FragmentSlidingPlayerDetailSimplifiedBinding((android.widget.FrameLayout) rootView);
  }
}
