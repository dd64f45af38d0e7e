/*
 * Holds typed references to the sliding player layout's views, including a nested binding for the
 * player_detail child. Both inflate overloads finish in bind, which checks the required children
 * in order and throws with the name of the first missing id. The root must be a RelativeLayout.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.fi.R;

public final class ActivitySlidingPlayerSimplifiedBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton ibSpIconClose;

  @NonNull
  public final TextClock invisibleClock;

  @NonNull
  public final ImageView ivSpBlurredBg;

  /**
   * Wraps the player_detail child in its own binding rather than exposing a plain View.
   */
  @NonNull
  public final FragmentSlidingPlayerDetailSimplifiedBinding playerDetail;

  @NonNull
  public final AppCompatTextView realClock;

  public ActivitySlidingPlayerSimplifiedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton ibSpIconClose, @NonNull TextClock invisibleClock,
      @NonNull ImageView ivSpBlurredBg,
      @NonNull FragmentSlidingPlayerDetailSimplifiedBinding playerDetail,
      @NonNull AppCompatTextView realClock) {
    this.rootView = rootView;
    this.ibSpIconClose = ibSpIconClose;
    this.invisibleClock = invisibleClock;
    this.ivSpBlurredBg = ivSpBlurredBg;
    this.playerDetail = playerDetail;
    this.realClock = realClock;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySlidingPlayerSimplifiedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySlidingPlayerSimplifiedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the RelativeLayout root; it is attached afterwards when
    // asked, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_sliding_player_simplified, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySlidingPlayerSimplifiedBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view. For example,
    // with ib_sp_icon_close present and invisible_clock absent, the error names invisible_clock.
    missingId: {
      id = R.id.ib_sp_icon_close;
      ImageButton ibSpIconClose = ViewBindings.findChildViewById(rootView, id);
      if (ibSpIconClose == null) {
        break missingId;
      }

      id = R.id.invisible_clock;
      TextClock invisibleClock = ViewBindings.findChildViewById(rootView, id);
      if (invisibleClock == null) {
        break missingId;
      }

      id = R.id.iv_sp_blurred_bg;
      ImageView ivSpBlurredBg = ViewBindings.findChildViewById(rootView, id);
      if (ivSpBlurredBg == null) {
        break missingId;
      }

      id = R.id.player_detail;
      // Found as a plain View first, so a missing child breaks out here with player_detail's id.
      View playerDetail = ViewBindings.findChildViewById(rootView, id);
      if (playerDetail == null) {
        break missingId;
      }
      // Any failure inside the nested bind propagates from this line, before real_clock is looked
      // up.
      FragmentSlidingPlayerDetailSimplifiedBinding binding_playerDetail = FragmentSlidingPlayerDetailSimplifiedBinding.bind(playerDetail);

      id = R.id.real_clock;
      AppCompatTextView realClock = ViewBindings.findChildViewById(rootView, id);
      if (realClock == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; a root that is not a RelativeLayout throws a
      // ClassCastException.
      return new ActivitySlidingPlayerSimplifiedBinding((RelativeLayout) rootView, ibSpIconClose,
          invisibleClock, ivSpBlurredBg, binding_playerDetail, realClock);
    }
    // The error names the id that was looked up last, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
