/*
 * Binds the controls layout's views to typed fields. inflate turns the layout resource into a view
 * tree and passes it to bind. bind looks up the eight required children by id and hands them to
 * the constructor, together with the root cast to FrameLayout. A caller can either inflate a new
 * tree or bind an existing one, and bind throws rather than return a binding with any view
 * missing.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.ituner.ui.view.RoundedCornersRelative;
import com.garlano.itunerlib.IdResources;
import com.garlano.itunerlib.LayoutResources;

/**
 * Holds a direct reference to each view, and getRoot returns the same FrameLayout that bind
 * received.
 */
public final class ControlsLayoutBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button previousButton;

  @NonNull
  public final Button playButton;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ImageView favoriteButton;

  @NonNull
  public final RoundedCornersRelative artworkView;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  public ControlsLayoutBinding(@NonNull FrameLayout rootView, @NonNull Button previousButton,
      @NonNull Button playButton, @NonNull Button nextButton, @NonNull ImageView favoriteButton,
      @NonNull RoundedCornersRelative artworkView, @NonNull ImageView logoView,
      @NonNull TextView titleView, @NonNull TextView subtitleView) {
    this.rootView = rootView;
    this.previousButton = previousButton;
    this.playButton = playButton;
    this.nextButton = nextButton;
    this.favoriteButton = favoriteButton;
    this.artworkView = artworkView;
    this.logoView = logoView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout params on the root element are not applied and the
    // view stays detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches afterwards, so inflate returns the layout's
    // own root rather than the parent, which is the view bind must search from. The parent still
    // shapes the layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutResources.controlsLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlsLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    // Labeled block: each failed lookup breaks out while id still holds the id that was not found.
    // A full pass returns the binding, so the code after the block runs only on a miss.
    missingId: {
      id = IdResources.previousButton;
      Button previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = IdResources.playButton;
      Button playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = IdResources.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = IdResources.favoriteButton;
      ImageView favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = IdResources.artworkView;
      RoundedCornersRelative artworkView = ViewBindings.findChildViewById(rootView, id);
      if (artworkView == null) {
        break missingId;
      }

      id = IdResources.logoView;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = IdResources.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = IdResources.subtitleView;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other view type throws ClassCastException here, after
      // all lookups have succeeded.
      return new ControlsLayoutBinding((FrameLayout) rootView, previousButton, playButton,
          nextButton, favoriteButton, artworkView, logoView, titleView, subtitleView);
    }
    // Example: if playButton is absent, id equals IdResources.playButton, and the message ends
    // with that id's full resource name as getResourceName returns it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
