package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Binding for R.layout.preference_sleep_timer_dialog; every view with an id is required. */
public final class PreferenceSleepTimerDialogBinding implements ViewBinding {
  @NonNull
  public final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView minutesLabel;

  @NonNull
  public final android.widget.NumberPicker number;

  private PreferenceSleepTimerDialogBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView minutesLabel, @NonNull android.widget.NumberPicker number) {
    this.rootView = rootView;
    this.minutesLabel = minutesLabel;
    this.number = number;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceSleepTimerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceSleepTimerDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_sleep_timer_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceSleepTimerDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.minutes_label;
      android.widget.TextView minutesLabel = ViewBindings.findChildViewById(rootView, id);
      if (minutesLabel == null) {
        break missingId;
      }
      id = R.id.number;
      android.widget.NumberPicker number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }
      return new PreferenceSleepTimerDialogBinding((android.widget.LinearLayout) rootView, minutesLabel, number);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
