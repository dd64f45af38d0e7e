/*
 * Closes a Prebid interstitial dialog after a forced-close event by calling its private
 * handleCloseClick method through reflection on the main dispatcher. Both init and
 * registerForceCloseListener attach this handler to AFTER_AD_FORCE_CLOSED.
 */
package p.haeg.mediation

import android.app.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdBaseDialog

class PrebidDialogForceCloseHandler(private val adNetworkParams: AdNetworkParams) {

    init {
        adNetworkParams.getEventBus().subscribe(AdEvent.AFTER_AD_FORCE_CLOSED) {
            afterAdForceClosed(it)
        }
    }

    private fun afterAdForceClosed(dialog: Dialog?) {
        // A null dialog is ignored. Reflection errors raised while looking up the method are
        // swallowed, but errors from invoke occur in the launched coroutine, outside this try.
        if (dialog == null) return
        try {
            AdBaseDialog::class.java.getDeclaredMethod("handleCloseClick")
                .apply {
                    isAccessible = true
                    adNetworkParams.getCoroutineScope().launch(Dispatchers.Main) { invoke(dialog) }
                }
        } catch (ignore: Exception) {
        }
    }

    fun registerForceCloseListener() {
        adNetworkParams.getEventBus().register(AdEvent.AFTER_AD_FORCE_CLOSED) {
            afterAdForceClosed(it)
        }
    }
}
