/*
 * Entry points for premium purchases: one opens the BuyPremiumFragment dialog on the activity's
 * fragment manager, the other starts a purchase of a given in-app SKU through a BillingManager.
 */
package com.tordato.countryradios.billing

import androidx.fragment.app.FragmentActivity
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.android.showToastOnMainThread
import com.tordato.countryradios.screens.buypremium.BuyPremiumFragment

object PremiumPurchaser {

    fun showBuyPremiumDialog(activity: FragmentActivity) {
        BuyPremiumFragment().show(activity.supportFragmentManager, null)
    }

    internal fun purchaseInAppSku(billingManager: BillingManager, activity: FragmentActivity, inAppSku: String) {
        // When billing is not ready no purchase starts; the user only sees a toast.
        if (billingManager.isReady) {
            billingManager.launchPurchaseFlow(activity, inAppSku)
        } else {
            activity.showToastOnMainThread("Billing not initialized")
        }
    }
}
