package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Binding for R.layout.cr_include_search_bar_alternative; every view with an id is required. */
public final class CrIncludeSearchBarAlternativeBinding implements ViewBinding {
  @NonNull
  public final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.ImageButton ibBack;

  @NonNull
  public final android.widget.EditText etSearch;

  private CrIncludeSearchBarAlternativeBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.ImageButton ibBack, @NonNull android.widget.EditText etSearch) {
    this.rootView = rootView;
    this.ibBack = ibBack;
    this.etSearch = etSearch;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrIncludeSearchBarAlternativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrIncludeSearchBarAlternativeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_include_search_bar_alternative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrIncludeSearchBarAlternativeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ib_back;
      android.widget.ImageButton ibBack = ViewBindings.findChildViewById(rootView, id);
      if (ibBack == null) {
        break missingId;
      }
      id = R.id.et_search;
      android.widget.EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }
      return new CrIncludeSearchBarAlternativeBinding((android.widget.LinearLayout) rootView, ibBack, etSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
