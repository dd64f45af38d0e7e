/*
 * Wraps a FrameLayout that holds a TextClock and a label. There is no inflate, so callers pass
 * bind a view tree that already exists. bind finds the clock, then the label, and builds the
 * holder only when both are present. Otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextClock;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.IdRes;

public final class ClockHeaderBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextClock clock;

  @NonNull
  public final AppCompatTextView label;

  public ClockHeaderBinding(@NonNull FrameLayout root, @NonNull TextClock clock,
      @NonNull AppCompatTextView label) {
    this.root = root;
    this.clock = clock;
    this.label = label;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ClockHeaderBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by name.
    int id;
    // The clock is checked first, so a tree lacking both children is reported under the clock id.
    missingId: {
      id = IdRes.clock;
      TextClock clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      id = IdRes.clockLabel;
      // The view found under clockLabel is returned as AppCompatTextView.
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // rootView itself must be a FrameLayout; any other type throws ClassCastException here.
      return new ClockHeaderBinding((FrameLayout) rootView, clock, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
