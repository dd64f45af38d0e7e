/*
 * Decides which native assets to show: the icon when one is present, and media when there is video
 * content or at least one image.
 */
package com.garlano.coreprovider.ads.natives.admob

import com.google.android.gms.ads.nativead.NativeAd

fun NativeAd.showIcon(): Boolean = hasIcon()

fun NativeAd.showMedia(): Boolean = hasMediaContent()

fun NativeAd.hasIcon(): Boolean = icon != null

fun NativeAd.hasMediaContent(): Boolean = mediaContent?.videoController?.hasVideoContent() == true || images.isNotEmpty()
