/*
 * Specializes the fullscreen time limit for rewarded ads. After the base display handling, it
 * passes the display dialog or activity to the rewarded display listener on the main dispatcher.
 * The base feature is kept only when a positive rewarded time limit is configured for this ad
 * network.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Dialog
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max

class RewardedTimeLimit(
    eventBus: EventBus2?,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>,
    val adUnitId: String?
) :
    FullscreenAdTimeLimit(eventBus, coroutineScope, mediation, adNetwork, AdFormat.REWARDED, classNameList) {

    override fun onAdDisplayDialog(dialog: Dialog?) {
        super.onAdDisplayDialog(dialog)
        dialog?.let {
            coroutineScope.launch(Dispatchers.Main) {
                // A null adUnitId is passed as an empty string; the same applies to the activity
                // path.
                AdCore.getRewardedAdDisplayListener()?.onRewardedAdDisplayedByDialog(it, adNetwork, adUnitId ?: "")
            }
        }
    }

    override fun onAdDisplayActivity(activity: Activity?) {
        super.onAdDisplayActivity(activity)
        activity?.let {
            coroutineScope.launch(Dispatchers.Main) {
                AdCore.getRewardedAdDisplayListener()?.onRewardedAdDisplayedByActivity(it, adNetwork, adUnitId ?: "")
            }
        }
    }

    override fun create(onDoneCallback: () -> Unit): FeatureAd? {
        return super.create(onDoneCallback)?.let {
            var reportX =
                AdCore.getAdLimitConfig().getRewardedTimeLimits()?.get(adNetwork)
                    ?.toLong() ?: 0L
            // For example, a configured limit of 5000 with a minimum of 10000 sets
            // publisherTimeout to 10000. A missing or non-positive limit returns null, which drops
            // the feature.
            if (reportX > 0) {
                publisherTimeout = max(reportX, config.getMinTimeLimit())
                if (AdCore.getRewardedAdDisplayListener() != null || publisherTimeout > 0) {
                    it
                } else {
                    null
                }
            } else {
                null
            }
        }
    }
}
