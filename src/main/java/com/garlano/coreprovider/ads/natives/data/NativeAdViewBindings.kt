package com.garlano.coreprovider.ads.natives.data

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep

/**
 * This class is used to define the bindings of the views of the native ad to its XML layout id's
 */

@Keep
data class NativeAdViewBindings(val root: ViewGroup,
                                val iconFrame: ViewGroup?,
                                val iconView: ImageView?,
                                val mediaViewContainer: ViewGroup?,
                                val headlineView: TextView?,
                                val callToActionView: View?,
                                val priceView: TextView?)
