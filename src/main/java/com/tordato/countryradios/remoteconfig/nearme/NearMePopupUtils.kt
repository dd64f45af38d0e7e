/*
 * Helpers for deciding on and reporting the near-me popup: shouldShowPopup gates on location and
 * listen count, and toAnalyticsPopupType maps each location to its analytics branch.
 */
package com.tordato.countryradios.remoteconfig.nearme

import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.usagetracker.UsageTracker

internal fun NearMePopupRemoteConfig.shouldShowPopup(
    location: PopupLocation,
    usageTracker: UsageTracker,
): Boolean =
    if (this.popupLocation == location) {
        // Inclusive: with showAtSession 3 the popup is allowed once getListenCount() reaches 3,
        // and 0 allows it immediately.
        usageTracker.getListenCount() >= this.showAtSession
    } else {
        false
    }

internal fun PopupLocation.toAnalyticsPopupType(): Analytics.PopupBranch =
    when (this) {
        PopupLocation.DO_NOT_SHOW -> Analytics.PopupBranch.NO_POPUP
        PopupLocation.SHOW_AT_MAIN_ACTIVITY -> Analytics.PopupBranch.POPUP_AT_MAIN_ACTIVITY
        PopupLocation.SHOW_AT_TAB_NEAR_ME -> Analytics.PopupBranch.POPUP_INSIDE_NEAR_ME
        PopupLocation.AFTER_PLAY -> Analytics.PopupBranch.AFTER_PLAY
    }
