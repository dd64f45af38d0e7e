/*
 * Collects every view of the player screen into one object: buttons, artwork images, panels, seek
 * bars, text fields, two nested bindings and three optional views. inflate builds the
 * player_layout tree and passes its root to bind. bind checks each required child in a fixed
 * order, wraps the player_bar and progress_panel subtrees in their own binding classes, and throws
 * NullPointerException naming the first required id that is absent. The three optional views are
 * looked up outside that error path and may end up null.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.ituner.ui.view.SquareImageView;
import com.tordato.countryradios.R;

/**
 * No field can change after construction; the binding only stores references and has no behaviour
 * beyond getRoot.
 */
public final class PlayerLayoutBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final MediaRouteButton castButton;

  @NonNull
  public final ImageView artworkView;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final LinearLayout infoLayout;

  /**
   * Nullable because bind stores whatever the end_guideline lookup returns; callers must check it
   * before use.
   */
  @Nullable
  public final Guideline endGuideline;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Holds a nested binding over the progress_panel subtree rather than the raw view, so that
   * panel's children are reached through this object.
   */
  @NonNull
  public final FrameImageBinding progressPanel;

  @Nullable
  public final Guideline startGuideline;

  /**
   * May be null when the layout has no bottom_bar view, so code that touches it needs a null
   * check.
   */
  @Nullable
  public final RelativeLayout bottomBar;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final LinearLayout rightPanel;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final LinearLayout centerPanel;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final SquareImageView largeArtwork;

  @NonNull
  public final TextView titleText;

  /**
   * A nested binding for the player_bar subtree, built by ClockHeaderBinding.bind on the view
   * found under that id.
   */
  @NonNull
  public final ClockHeaderBinding playerBar;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final SeekBar progressSeekBar;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final SeekBar volumeSeekBar;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final SquareImageView smallArtwork;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final RelativeLayout topBar;

  public PlayerLayoutBinding(@NonNull FrameLayout rootView, @NonNull ClockHeaderBinding playerBar,
      @NonNull ImageButton shareButton, @NonNull MediaRouteButton castButton,
      @NonNull ImageView artworkView, @NonNull ImageButton playButton,
      @NonNull ImageButton nextButton, @NonNull ImageButton previousButton,
      @NonNull ImageButton closeButton, @NonNull SquareImageView largeArtwork,
      @NonNull SquareImageView smallArtwork, @NonNull ImageView logoView,
      @NonNull ImageView iconView, @NonNull LinearLayout leftPanel,
      @NonNull LinearLayout centerPanel, @NonNull LinearLayout rightPanel,
      @Nullable Guideline startGuideline, @Nullable Guideline endGuideline,
      @NonNull FrameImageBinding progressPanel, @NonNull RelativeLayout topBar,
      @Nullable RelativeLayout bottomBar, @NonNull SeekBar volumeSeekBar,
      @NonNull SeekBar progressSeekBar, @NonNull LinearLayout infoLayout,
      @NonNull LinearLayout controlsLayout, @NonNull FrameLayout overlayFrame,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull TextView timeText, @NonNull TextView durationText,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.castButton = castButton;
    this.artworkView = artworkView;
    this.overlayFrame = overlayFrame;
    this.infoLayout = infoLayout;
    this.endGuideline = endGuideline;
    this.iconView = iconView;
    this.closeButton = closeButton;
    this.progressPanel = progressPanel;
    this.startGuideline = startGuideline;
    this.bottomBar = bottomBar;
    this.shareButton = shareButton;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.logoView = logoView;
    this.previousButton = previousButton;
    this.centerPanel = centerPanel;
    this.controlsLayout = controlsLayout;
    this.nextButton = nextButton;
    this.largeArtwork = largeArtwork;
    this.titleText = titleText;
    this.playerBar = playerBar;
    this.subtitleText = subtitleText;
    this.durationText = durationText;
    this.progressSeekBar = progressSeekBar;
    this.statusText = statusText;
    this.volumeSeekBar = volumeSeekBar;
    this.timeText = timeText;
    this.smallArtwork = smallArtwork;
    this.playButton = playButton;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root, so bind receives the FrameLayout
    // itself. Attaching happens by hand below.
    View root = inflater.inflate(R.layout.player_layout, parent, false);
    if (attachToParent) {
      // attachToParent set to true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerLayoutBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error below.
    // The guidelines and the bottom bar are optional and may be null.
    int id;
    missingId: {
      id = R.id.player_bar;
      // The lookup returns a plain View here because the nested binding needs the subtree root,
      // not a typed widget.
      View playerBar = ViewBindings.findChildViewById(rootView, id);
      // The nested bind runs only when the view exists. Otherwise the null binding is never used,
      // because the check below leaves the block.
      ClockHeaderBinding binding_playerBar = playerBar != null ? ClockHeaderBinding.bind(playerBar) : null;
      if (playerBar == null) {
        break missingId;
      }

      id = R.id.share_button;
      // Required checks run in this sequence. If share_button and status_text were both absent,
      // the error would name share_button, the earlier one.
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.cast_button;
      // castButton is a MediaRouteButton, yet it is required just like the plain buttons, so its
      // absence also stops binding.
      MediaRouteButton castButton = ViewBindings.findChildViewById(rootView, id);
      if (castButton == null) {
        break missingId;
      }

      id = R.id.artwork_view;
      ImageView artworkView = ViewBindings.findChildViewById(rootView, id);
      if (artworkView == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.previous_button;
      ImageButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Both artwork views are SquareImageView; bind only checks that they exist and casts them to
      // that type.
      id = R.id.large_artwork;
      SquareImageView largeArtwork = ViewBindings.findChildViewById(rootView, id);
      if (largeArtwork == null) {
        break missingId;
      }

      id = R.id.small_artwork;
      SquareImageView smallArtwork = ViewBindings.findChildViewById(rootView, id);
      if (smallArtwork == null) {
        break missingId;
      }

      id = R.id.logo_view;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.left_panel;
      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.center_panel;
      LinearLayout centerPanel = ViewBindings.findChildViewById(rootView, id);
      if (centerPanel == null) {
        break missingId;
      }

      id = R.id.right_panel;
      LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      // Passing the id straight in, not through id, means a null result here is kept and never
      // reported. id still holds right_panel until the next required lookup overwrites it.
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, R.id.start_guideline);

      Guideline endGuideline = ViewBindings.findChildViewById(rootView, R.id.end_guideline);

      // Unlike player_bar, progress_panel is bound inside the non-null branch, so
      // FrameImageBinding.bind is never called with null.
      id = R.id.progress_panel;
      View progressPanel = ViewBindings.findChildViewById(rootView, id);
      FrameImageBinding binding_progressPanel;
      if (progressPanel != null) {
        binding_progressPanel = FrameImageBinding.bind(progressPanel);
      } else {
        break missingId;
      }

      id = R.id.top_bar;
      // top_bar is required while bottom_bar below is optional, so only the top bar is guaranteed
      // to be non-null.
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Follows the same optional pattern as the guidelines: bottomBar may be null in the returned
      // binding.
      RelativeLayout bottomBar = ViewBindings.findChildViewById(rootView, R.id.bottom_bar);

      id = R.id.volume_seek_bar;
      SeekBar volumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekBar == null) {
        break missingId;
      }

      id = R.id.progress_seek_bar;
      SeekBar progressSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (progressSeekBar == null) {
        break missingId;
      }

      id = R.id.info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.controls_layout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.overlay_frame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      // status_text is the last of the 27 required lookups; getting past it means every required
      // view was found.
      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Argument order here must match the constructor's parameter list exactly. The FrameLayout
      // cast fails with ClassCastException if the root is another view type.
      return new PlayerLayoutBinding((FrameLayout) rootView, binding_playerBar, shareButton,
          castButton, artworkView, playButton, nextButton, previousButton, closeButton,
          largeArtwork, smallArtwork, logoView, iconView, leftPanel, centerPanel, rightPanel,
          startGuideline, endGuideline, binding_progressPanel, topBar, bottomBar, volumeSeekBar,
          progressSeekBar, infoLayout, controlsLayout, overlayFrame, titleText, subtitleText,
          timeText, durationText, statusText);
    }
    // getResourceName turns the failing id into its full resource name, so the message ends in id/
    // followed by the entry. For example, it ends in id/progress_panel when that panel is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
