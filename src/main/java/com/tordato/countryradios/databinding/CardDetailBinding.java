/*
 * Binds the detail card layout, a CardView holding an image, a title and a subtitle, to typed
 * final fields. inflate creates the card unattached, adds it to parent when asked, and delegates
 * to bind. bind resolves the three children in order: image, title, subtitle. The first id that is
 * absent from the tree is reported by resource name in a NullPointerException. No holder is built
 * unless every lookup succeeds.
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

public final class CardDetailBinding implements ViewBinding {
  @NonNull
  public final CardView root;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  public CardDetailBinding(@NonNull CardView root, @NonNull ImageView image,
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
  public static CardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only lends layout params here; addView below
    // is the single place the card joins parent.
    View root = inflater.inflate(LayoutRes.cardDetail, parent, false);
    // parent must be non-null when attachToParent is true, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardDetailBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by name.
    int id;
    // Lookups stop at the first miss. If cardDetailImage and cardDetailTitle resolve but
    // cardDetailSubtitle does not, id still equals cardDetailSubtitle when control leaves the
    // block.
    missingId: {
      id = IdRes.cardDetailImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = IdRes.cardDetailTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = IdRes.cardDetailSubtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The card layout's root must be a CardView, or this cast throws ClassCastException.
      return new CardDetailBinding((CardView) rootView, image, titleText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
