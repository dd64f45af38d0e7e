/*
 * Binds a card with an image and two text lines, where the CardView root holds cardImage,
 * cardTitle and cardCaption, to typed final fields. inflate inflates detached, adds the view to
 * parent only when asked, and passes it to bind. bind checks the children in the order image,
 * title, caption and stops at the first one it cannot find. The exception names that id. Unlike
 * the single-text card, cardCaption here becomes subtitleText and cardTitle becomes titleText.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.IdRes;
import com.tordato.countryradios.LayoutRes;

public final class CardTextPairBinding implements ViewBinding {
  @NonNull
  public final CardView root;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  public CardTextPairBinding(@NonNull CardView root, @NonNull ImageView image,
      @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.root = root;
    this.image = image;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return root;
  }

  @NonNull
  public static CardTextPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching at inflate time lets a non-null parent provide layout params without adding
    // the view twice.
    View root = inflater.inflate(LayoutRes.cardTextPair, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardTextPairBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by name.
    int id;
    // If the image and title resolve but no cardCaption child exists, the block is left with id
    // equal to cardCaption and the error names it.
    missingId: {
      id = IdRes.cardImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = IdRes.cardTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = IdRes.cardCaption;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The inflated root has to be a CardView, otherwise this cast throws.
      return new CardTextPairBinding((CardView) rootView, image, titleText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
