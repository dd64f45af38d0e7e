/*
 * Gives typed access to the six child views of a card layout: an image button, two images, two
 * text views and a linear container. inflate creates the card from its layout resource, optionally
 * adds it to a parent, and passes the new card to bind. bind checks each child in a fixed order
 * and throws on the first one that is absent, so a returned binding never holds a null field.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.IdRes;
import com.tordato.countryradios.LayoutRes;

public final class CardItemBinding implements ViewBinding {
    public final CardView root;

    public final ImageButton button;

    public final ImageView thumbnail;

    public final ImageView icon;

    public final TextView title;

    public final TextView subtitle;

    public final LinearLayout container;

    public CardItemBinding(CardView root, ImageButton button, ImageView thumbnail,
            ImageView icon, TextView title, TextView subtitle, LinearLayout container) {
        this.root = root;
        this.button = button;
        this.thumbnail = thumbnail;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.container = container;
    }

    @Override
    public CardView getRoot() {
        return this.root;
    }

    /**
     * rootView must be the card itself, since it is cast to CardView at the end; any other root
     * type causes a ClassCastException once all six children are found.
     */
    public static CardItemBinding bind(View rootView) {
        int id = IdRes.cardButton;
        ImageButton button = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (button != null) {
            id = IdRes.cardThumbnail;
            ImageView thumbnail = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (thumbnail != null) {
                id = IdRes.cardIcon;
                ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (icon != null) {
                    id = IdRes.cardTitle;
                    TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (title != null) {
                        id = IdRes.cardSubtitle;
                        TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (subtitle != null) {
                            id = IdRes.cardContainer;
                            LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                            if (container != null) {
                                return new CardItemBinding((CardView) rootView, button, thumbnail, icon, title, subtitle, container);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; id still holds that lookup's ID, so with the
        // button, thumbnail and icon present but no title, the message names cardTitle.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static CardItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        int layoutId = LayoutRes.cardItem;
        // Passing parent with attachToRoot false lets the inflater give the card the parent's
        // layout params without adding it yet; parent must be non-null when attachToParent is
        // true, because addView is then called on it.
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
