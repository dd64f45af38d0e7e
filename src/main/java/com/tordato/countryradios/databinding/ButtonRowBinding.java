/*
 * Holds direct references to the views of the button-row layout: a RelativeLayout root with an
 * image, a close button, an action button and three text lines. inflate creates the layout without
 * attaching it, adds it to the parent only on request, and then hands the root to bind. bind looks
 * up each child by id in a fixed order and builds the holder only if all six are found, so a
 * returned holder has no null fields. All fields are final, so a holder keeps the same views once
 * bind returns.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.IdRes;
import com.tordato.countryradios.LayoutRes;

public final class ButtonRowBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final TextView tertiaryText;

  public ButtonRowBinding(@NonNull RelativeLayout root, @NonNull ImageView image,
      @NonNull ImageButton closeButton, @NonNull Button actionButton,
      @NonNull TextView primaryText, @NonNull TextView secondaryText,
      @NonNull TextView tertiaryText) {
    this.root = root;
    this.image = image;
    this.closeButton = closeButton;
    this.actionButton = actionButton;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.tertiaryText = tertiaryText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, while a non-null parent still
    // supplies its layout params; attaching happens separately through addView below.
    View root = inflater.inflate(LayoutRes.buttonRow, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonRowBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block and skips the constructor, with id still
    // holding the view that was not found. For example, if image and closeButton are found but
    // actionButton is missing, the message names rowActionButton.
    missingId: {
      id = IdRes.rowImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = IdRes.rowCloseButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = IdRes.rowActionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = IdRes.rowPrimaryText;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = IdRes.rowSecondaryText;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = IdRes.rowTertiaryText;
      TextView tertiaryText = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryText == null) {
        break missingId;
      }

      // The layout's root must be a RelativeLayout; any other root type throws ClassCastException
      // at this cast.
      return new ButtonRowBinding((RelativeLayout) rootView, image, closeButton, actionButton,
          primaryText, secondaryText, tertiaryText);
    }
    // getResourceName turns the int id into its package:type/entry form for the message, and it
    // throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
