/*
 * Describes one native ad layout by its layout resource id and the ids of its child views. inflate
 * turns that description into NativeAdViewBindings: it inflates the layout once, then looks up
 * each child by id inside the inflated tree.
 */
package com.garlano.coreprovider.ads.natives.data

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.Keep
import androidx.annotation.LayoutRes

/**
 * This class defines how to inflate one of our native ads xml
 */
@Keep
data class NativeAdViewInflater(@LayoutRes val layoutRes: Int,
                                @IdRes val iconFrameId: Int,
                                @IdRes val iconViewId: Int,
                                @IdRes val mediaViewId: Int,
                                @IdRes val headlineViewId: Int,
                                @IdRes val callToActionViewId: Int,
                                @IdRes val priceViewId: Int) {

    /**
     * This function inflates the xml and return the bindings of the xml.
     */
    fun inflate(inflater: LayoutInflater, root: ViewGroup?, attach: Boolean): NativeAdViewBindings {
        // The cast requires the layout's top element to be a ViewGroup, or it throws
        // ClassCastException. With attach true and a non-null root, LayoutInflater returns the
        // given root rather than the new view, so the lookups below search the whole parent.
        val rootView = inflater.inflate(layoutRes, root, attach) as ViewGroup
        // findViewById returns null for an id absent from the tree, which the nullable binding
        // fields accept, so a layout without a price view still binds.
        return NativeAdViewBindings(
                root = rootView,
                iconFrame = rootView.findViewById(iconFrameId),
                iconView = rootView.findViewById(iconViewId),
                mediaViewContainer =  rootView.findViewById(mediaViewId),
                headlineView = rootView.findViewById(headlineViewId),
                callToActionView = rootView.findViewById(callToActionViewId),
                priceView = rootView.findViewById(priceViewId)
        )
    }
}
