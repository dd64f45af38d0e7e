package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Binding for R.layout.dialog_data_collection_warning; every view with an id is required. */
public final class DialogDataCollectionWarningBinding implements ViewBinding {
  @NonNull
  public final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView title;

  @NonNull
  public final android.widget.TextView subtitle;

  @NonNull
  public final android.widget.TextView message;

  @NonNull
  public final android.widget.Button btnClose;

  @NonNull
  public final android.widget.Button btnCloseRed;

  @NonNull
  public final android.widget.Button btnContinue;

  @NonNull
  public final android.widget.Button btnContinueAlt;

  private DialogDataCollectionWarningBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView title, @NonNull android.widget.TextView subtitle, @NonNull android.widget.TextView message, @NonNull android.widget.Button btnClose, @NonNull android.widget.Button btnCloseRed, @NonNull android.widget.Button btnContinue, @NonNull android.widget.Button btnContinueAlt) {
    this.rootView = rootView;
    this.title = title;
    this.subtitle = subtitle;
    this.message = message;
    this.btnClose = btnClose;
    this.btnCloseRed = btnCloseRed;
    this.btnContinue = btnContinue;
    this.btnContinueAlt = btnContinueAlt;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDataCollectionWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDataCollectionWarningBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_data_collection_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDataCollectionWarningBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title;
      android.widget.TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.subtitle;
      android.widget.TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }
      id = R.id.message;
      android.widget.TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }
      id = R.id.btn_close;
      android.widget.Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }
      id = R.id.btn_close_red;
      android.widget.Button btnCloseRed = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseRed == null) {
        break missingId;
      }
      id = R.id.btn_continue;
      android.widget.Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }
      id = R.id.btn_continue_alt;
      android.widget.Button btnContinueAlt = ViewBindings.findChildViewById(rootView, id);
      if (btnContinueAlt == null) {
        break missingId;
      }
      return new DialogDataCollectionWarningBinding((android.widget.LinearLayout) rootView, title, subtitle, message, btnClose, btnCloseRed, btnContinue, btnContinueAlt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
