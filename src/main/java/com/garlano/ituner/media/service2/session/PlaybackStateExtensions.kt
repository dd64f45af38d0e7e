package com.garlano.ituner.media.service2.session

import android.support.v4.media.session.PlaybackStateCompat

/** [PlaybackStateUtils.isActive] as a property. */
val PlaybackStateCompat?.isActive: Boolean
    get() = PlaybackStateUtils.isActive(this)
