/*
 * Binds a card with one line of text, a CardView with an image and a caption, to typed final
 * fields. inflate builds the layout detached, optionally adds it to parent, and then calls bind.
 * bind finds the image and then the caption. A missing child ends the lookup and raises a
 * NullPointerException naming that id. It reuses the cardImage and cardCaption ids, and here
 * cardCaption fills titleText.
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

public final class CardSingleTextBinding implements ViewBinding {
  @NonNull
  public final CardView root;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView titleText;

  public CardSingleTextBinding(@NonNull CardView root, @NonNull ImageView image,
      @NonNull TextView titleText) {
    this.root = root;
    this.image = image;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return root;
  }

  @NonNull
  public static CardSingleTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the new view gets layout params from a non-null parent but is not attached; the
    // following addView does that when requested.
    View root = inflater.inflate(LayoutRes.cardSingleText, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardSingleTextBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by name.
    int id;
    // The image is looked up before the caption, so when both are absent the message names
    // cardImage.
    missingId: {
      id = IdRes.cardImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = IdRes.cardCaption;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root of the single-text card must be a CardView for this cast to succeed.
      return new CardSingleTextBinding((CardView) rootView, image, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
