package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Binding for R.layout.player_card; every view with an id is required. */
public final class PlayerCardBinding implements ViewBinding {
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootView;

  @NonNull
  public final android.widget.ImageView ivPlayableIcon;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final android.widget.TextView tvSubtitle;

  @NonNull
  public final com.airbnb.lottie.LottieAnimationView primaryAnimation;

  @NonNull
  public final com.airbnb.lottie.LottieAnimationView secondaryAnimation;

  @NonNull
  public final android.widget.ImageButton ibIconPro;

  @NonNull
  public final android.widget.ImageButton ibIconFav;

  @NonNull
  public final android.widget.ImageButton ibIconPlay;

  @NonNull
  public final android.widget.ImageButton ibIconMore;

  @NonNull
  public final android.widget.TextView tvPlayerError;

  @NonNull
  public final androidx.constraintlayout.widget.Group hasPlayableGroup;

  @NonNull
  public final androidx.constraintlayout.widget.Group groupPlayerError;

  private PlayerCardBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull android.widget.ImageView ivPlayableIcon, @NonNull android.widget.TextView tvTitle, @NonNull android.widget.TextView tvSubtitle, @NonNull com.airbnb.lottie.LottieAnimationView primaryAnimation, @NonNull com.airbnb.lottie.LottieAnimationView secondaryAnimation, @NonNull android.widget.ImageButton ibIconPro, @NonNull android.widget.ImageButton ibIconFav, @NonNull android.widget.ImageButton ibIconPlay, @NonNull android.widget.ImageButton ibIconMore, @NonNull android.widget.TextView tvPlayerError, @NonNull androidx.constraintlayout.widget.Group hasPlayableGroup, @NonNull androidx.constraintlayout.widget.Group groupPlayerError) {
    this.rootView = rootView;
    this.ivPlayableIcon = ivPlayableIcon;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.primaryAnimation = primaryAnimation;
    this.secondaryAnimation = secondaryAnimation;
    this.ibIconPro = ibIconPro;
    this.ibIconFav = ibIconFav;
    this.ibIconPlay = ibIconPlay;
    this.ibIconMore = ibIconMore;
    this.tvPlayerError = tvPlayerError;
    this.hasPlayableGroup = hasPlayableGroup;
    this.groupPlayerError = groupPlayerError;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.player_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_playable_icon;
      android.widget.ImageView ivPlayableIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayableIcon == null) {
        break missingId;
      }
      id = R.id.tv_title;
      android.widget.TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tv_subtitle;
      android.widget.TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }
      id = R.id.primary_animation;
      com.airbnb.lottie.LottieAnimationView primaryAnimation = ViewBindings.findChildViewById(rootView, id);
      if (primaryAnimation == null) {
        break missingId;
      }
      id = R.id.secondary_animation;
      com.airbnb.lottie.LottieAnimationView secondaryAnimation = ViewBindings.findChildViewById(rootView, id);
      if (secondaryAnimation == null) {
        break missingId;
      }
      id = R.id.ib_icon_pro;
      android.widget.ImageButton ibIconPro = ViewBindings.findChildViewById(rootView, id);
      if (ibIconPro == null) {
        break missingId;
      }
      id = R.id.ib_icon_fav;
      android.widget.ImageButton ibIconFav = ViewBindings.findChildViewById(rootView, id);
      if (ibIconFav == null) {
        break missingId;
      }
      id = R.id.ib_icon_play;
      android.widget.ImageButton ibIconPlay = ViewBindings.findChildViewById(rootView, id);
      if (ibIconPlay == null) {
        break missingId;
      }
      id = R.id.ib_icon_more;
      android.widget.ImageButton ibIconMore = ViewBindings.findChildViewById(rootView, id);
      if (ibIconMore == null) {
        break missingId;
      }
      id = R.id.tv_player_error;
      android.widget.TextView tvPlayerError = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerError == null) {
        break missingId;
      }
      id = R.id.has_playable_group;
      androidx.constraintlayout.widget.Group hasPlayableGroup = ViewBindings.findChildViewById(rootView, id);
      if (hasPlayableGroup == null) {
        break missingId;
      }
      id = R.id.group_player_error;
      androidx.constraintlayout.widget.Group groupPlayerError = ViewBindings.findChildViewById(rootView, id);
      if (groupPlayerError == null) {
        break missingId;
      }
      return new PlayerCardBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, ivPlayableIcon, tvTitle, tvSubtitle, primaryAnimation, secondaryAnimation, ibIconPro, ibIconFav, ibIconPlay, ibIconMore, tvPlayerError, hasPlayableGroup, groupPlayerError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
