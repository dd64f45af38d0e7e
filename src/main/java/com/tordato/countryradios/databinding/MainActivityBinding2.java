package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Binding for R.layout.fragment_favorites_recents; every view with an id is required. */
public final class MainActivityBinding2 implements ViewBinding {
  @NonNull
  public final android.widget.LinearLayout rootView;

  @NonNull
  public final com.tordato.countryradios.base.customviews.MainActivityDynamicHeader header;

  @NonNull
  public final androidx.fragment.app.FragmentContainerView favoritesContainer;

  @NonNull
  public final androidx.fragment.app.FragmentContainerView recentsContainer;

  @NonNull
  public final androidx.fragment.app.FragmentContainerView recommendedContainer;

  private MainActivityBinding2(@NonNull android.widget.LinearLayout rootView, @NonNull com.tordato.countryradios.base.customviews.MainActivityDynamicHeader header, @NonNull androidx.fragment.app.FragmentContainerView favoritesContainer, @NonNull androidx.fragment.app.FragmentContainerView recentsContainer, @NonNull androidx.fragment.app.FragmentContainerView recommendedContainer) {
    this.rootView = rootView;
    this.header = header;
    this.favoritesContainer = favoritesContainer;
    this.recentsContainer = recentsContainer;
    this.recommendedContainer = recommendedContainer;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_favorites_recents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      com.tordato.countryradios.base.customviews.MainActivityDynamicHeader header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      id = R.id.favorites_container;
      androidx.fragment.app.FragmentContainerView favoritesContainer = ViewBindings.findChildViewById(rootView, id);
      if (favoritesContainer == null) {
        break missingId;
      }
      id = R.id.recents_container;
      androidx.fragment.app.FragmentContainerView recentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (recentsContainer == null) {
        break missingId;
      }
      id = R.id.recommended_container;
      androidx.fragment.app.FragmentContainerView recommendedContainer = ViewBindings.findChildViewById(rootView, id);
      if (recommendedContainer == null) {
        break missingId;
      }
      return new MainActivityBinding2((android.widget.LinearLayout) rootView, header, favoritesContainer, recentsContainer, recommendedContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
