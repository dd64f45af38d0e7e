package com.garlano.coreprovider.ads.notgdpr

import android.app.Activity
import com.garlano.coreprovider.ads.legacy.LegacyConsentActivity

/**
 * "More info" on the consent screen: the privacy policy the legacy consent screen shows.
 */
object MoreInfoNavigator {
    fun open(activity: Activity) = LegacyConsentActivity.showPrivacyPolicy(activity)

    /** The consent screen, where the answer can be given again. */
    fun showConsent(activity: Activity) = activity.startActivity(NotGdprConsentActivity.createIntent(activity))

    /** The privacy options: the same privacy policy as "more info". */
    fun showOptions(activity: Activity) = open(activity)
}
