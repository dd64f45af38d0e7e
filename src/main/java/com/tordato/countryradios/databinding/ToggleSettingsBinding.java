/*
 * Binds a RelativeLayout settings panel holding a switch, a button, seven toggle buttons, a title
 * text and a content LinearLayout. No inflate methods exist here, so callers inflate the layout
 * themselves and pass its root to bind. bind checks the eleven children in a fixed sequence and
 * throws on the first absent one. On success it returns a binding that simply holds the
 * references.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class ToggleSettingsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ToggleButton firstToggle;

  @NonNull
  public final ToggleButton fifthToggle;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ToggleButton fourthToggle;

  @NonNull
  public final ToggleButton secondToggle;

  @NonNull
  public final ToggleButton seventhToggle;

  @NonNull
  public final SwitchCompat toggleSwitch;

  @NonNull
  public final ToggleButton sixthToggle;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ToggleButton thirdToggle;

  /**
   * The parameters follow bind's lookup order, in which titleText sits between the fifth and sixth
   * toggles. With seven ToggleButton arguments in play, a swap compiles silently and binds the
   * wrong toggle.
   */
  public ToggleSettingsBinding(@NonNull RelativeLayout rootView, @NonNull SwitchCompat toggleSwitch,
      @NonNull Button actionButton, @NonNull ToggleButton firstToggle,
      @NonNull ToggleButton secondToggle, @NonNull ToggleButton thirdToggle,
      @NonNull ToggleButton fourthToggle, @NonNull ToggleButton fifthToggle,
      @NonNull TextView titleText, @NonNull ToggleButton sixthToggle,
      @NonNull ToggleButton seventhToggle, @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.toggleSwitch = toggleSwitch;
    this.actionButton = actionButton;
    this.firstToggle = firstToggle;
    this.secondToggle = secondToggle;
    this.thirdToggle = thirdToggle;
    this.fourthToggle = fourthToggle;
    this.fifthToggle = fifthToggle;
    this.titleText = titleText;
    this.sixthToggle = sixthToggle;
    this.seventhToggle = seventhToggle;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToggleSettingsBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.toggle_switch;
      SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      // The button uses settings_action_button, not the item_action_button that
      // ListItemControlsBinding uses, so the two bindings look up different ids for their
      // actionButton fields.
      id = R.id.settings_action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Toggle lookups run first through fifth, then sixth and seventh after the title. If the
      // third and seventh toggles were both absent, the message would name third_toggle.
      id = R.id.first_toggle;
      ToggleButton firstToggle = ViewBindings.findChildViewById(rootView, id);
      if (firstToggle == null) {
        break missingId;
      }

      id = R.id.second_toggle;
      ToggleButton secondToggle = ViewBindings.findChildViewById(rootView, id);
      if (secondToggle == null) {
        break missingId;
      }

      id = R.id.third_toggle;
      ToggleButton thirdToggle = ViewBindings.findChildViewById(rootView, id);
      if (thirdToggle == null) {
        break missingId;
      }

      id = R.id.fourth_toggle;
      ToggleButton fourthToggle = ViewBindings.findChildViewById(rootView, id);
      if (fourthToggle == null) {
        break missingId;
      }

      id = R.id.fifth_toggle;
      ToggleButton fifthToggle = ViewBindings.findChildViewById(rootView, id);
      if (fifthToggle == null) {
        break missingId;
      }

      // titleText is found by the platform id android.R.id.title, the same id
      // ListItemControlsBinding uses for its second text. A missing title is reported as
      // android:id/title.
      id = android.R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.sixth_toggle;
      ToggleButton sixthToggle = ViewBindings.findChildViewById(rootView, id);
      if (sixthToggle == null) {
        break missingId;
      }

      id = R.id.seventh_toggle;
      ToggleButton seventhToggle = ViewBindings.findChildViewById(rootView, id);
      if (seventhToggle == null) {
        break missingId;
      }

      // content_layout is checked last; passing this check means all eleven views exist.
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The RelativeLayout cast requires the root passed to bind to be that type; otherwise
      // ClassCastException is thrown before any binding is built.
      return new ToggleSettingsBinding((RelativeLayout) rootView, toggleSwitch, actionButton,
          firstToggle, secondToggle, thirdToggle, fourthToggle, fifthToggle, titleText, sixthToggle,
          seventhToggle, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
