package com.pelmelix.m2sdk.permissions

import android.app.Activity
import com.pelmelix.m2sdk.external.M2SDK

// Initializes the SDK with the activity's application context
internal suspend fun initSdk(activity: Activity) {
    // Only the application context is passed, never the activity itself.
    M2SDK.initialize(activity.applicationContext)
}
