package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Binding for R.layout.cr_include_list_format_alternative; every view with an id is required. */
public final class CrIncludeListFormatAlternativeBinding implements ViewBinding {
  @NonNull
  public final android.view.View rootView;

  @NonNull
  public final android.widget.ImageButton ibListingTypeList;

  @NonNull
  public final android.widget.ImageButton ibListingTypeGrid;

  private CrIncludeListFormatAlternativeBinding(@NonNull android.view.View rootView, @NonNull android.widget.ImageButton ibListingTypeList, @NonNull android.widget.ImageButton ibListingTypeGrid) {
    this.rootView = rootView;
    this.ibListingTypeList = ibListingTypeList;
    this.ibListingTypeGrid = ibListingTypeGrid;
  }

  @Override
  @NonNull
  public android.view.View getRoot() {
    return rootView;
  }

  /** The layout is a merge: its views are added to parent, which becomes the root. */
  @NonNull
  public static CrIncludeListFormatAlternativeBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.cr_include_list_format_alternative, parent);
    return bind(parent);
  }

  @NonNull
  public static CrIncludeListFormatAlternativeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ib_listing_type_list;
      android.widget.ImageButton ibListingTypeList = ViewBindings.findChildViewById(rootView, id);
      if (ibListingTypeList == null) {
        break missingId;
      }
      id = R.id.ib_listing_type_grid;
      android.widget.ImageButton ibListingTypeGrid = ViewBindings.findChildViewById(rootView, id);
      if (ibListingTypeGrid == null) {
        break missingId;
      }
      return new CrIncludeListFormatAlternativeBinding(rootView, ibListingTypeList, ibListingTypeGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
