package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Binding for R.layout.cr_search_header_without_logo_alternative; every view with an id is required. */
public final class CrSearchHeaderWithoutLogoAlternativeBinding implements ViewBinding {
  @NonNull
  public final android.widget.LinearLayout rootView;

  @NonNull
  public final CrIncludeSearchBarAlternativeBinding searchBar;

  @NonNull
  public final com.tordato.countryradios.base.customviews.ListingTypeAlternativeView orderingBar;

  @NonNull
  public final android.widget.ImageButton btnSettings;

  private CrSearchHeaderWithoutLogoAlternativeBinding(@NonNull android.widget.LinearLayout rootView, @NonNull CrIncludeSearchBarAlternativeBinding searchBar, @NonNull com.tordato.countryradios.base.customviews.ListingTypeAlternativeView orderingBar, @NonNull android.widget.ImageButton btnSettings) {
    this.rootView = rootView;
    this.searchBar = searchBar;
    this.orderingBar = orderingBar;
    this.btnSettings = btnSettings;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrSearchHeaderWithoutLogoAlternativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrSearchHeaderWithoutLogoAlternativeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_search_header_without_logo_alternative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrSearchHeaderWithoutLogoAlternativeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.search_bar;
      View searchBarView = ViewBindings.findChildViewById(rootView, id);
      if (searchBarView == null) {
        break missingId;
      }
      CrIncludeSearchBarAlternativeBinding searchBar = CrIncludeSearchBarAlternativeBinding.bind(searchBarView);
      id = R.id.ordering_bar;
      com.tordato.countryradios.base.customviews.ListingTypeAlternativeView orderingBar = ViewBindings.findChildViewById(rootView, id);
      if (orderingBar == null) {
        break missingId;
      }
      id = R.id.btn_settings;
      android.widget.ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }
      return new CrSearchHeaderWithoutLogoAlternativeBinding((android.widget.LinearLayout) rootView, searchBar, orderingBar, btnSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
