/*
 * Binds an already inflated text bar, a relative layout holding a label, an image button and a
 * frame container, to typed fields. bind is the only way shown to build one from a view, and it
 * never returns a partly filled binding.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.IdRes;

public final class TextBarBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final TextView label;

  public final ImageButton button;

  public final FrameLayout container;

  public TextBarBinding(RelativeLayout rootView, TextView label, ImageButton button,
      FrameLayout container) {
    this.rootView = rootView;
    this.label = label;
    this.button = button;
    this.container = container;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static TextBarBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block to the shared error path, leaving id set
    // to the ID that was not found; the generic findChildViewById infers each view type, so no
    // casts are written.
    missingId: {
      id = IdRes.barLabel;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = IdRes.barButton;
      ImageButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = IdRes.barContainer;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      return new TextBarBinding((RelativeLayout) rootView, label, button, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
