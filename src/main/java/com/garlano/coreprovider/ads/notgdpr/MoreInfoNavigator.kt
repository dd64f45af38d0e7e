package com.garlano.coreprovider.ads.notgdpr

import android.app.Activity
import com.garlano.coreprovider.ads.legacy.LegacyConsentActivity

/**
 * "More info" on the consent screen: the privacy policy the legacy consent screen shows.
 */
object MoreInfoNavigator {
    fun open(activity: Activity) = LegacyConsentActivity.showPrivacyPolicy(activity)
}
