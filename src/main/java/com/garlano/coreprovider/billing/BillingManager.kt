/*
 * Defines the billing contract: connecting with an optional unlock callback, looking up products,
 * launching a purchase, and keeping a shared list of purchase listeners that is managed here. The
 * companion's create always returns a BillingManager2 built from the application, the unlock SKUs
 * and the public key.
 */
package com.garlano.coreprovider.billing

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.garlano.coreprovider.billing.model.BillingPurchase

internal abstract class BillingManager {

    interface BillingListener {
        fun onPurchaseResult(purchase: BillingPurchase?, success: Boolean)
    }

    interface UnlockCallback {
        fun onUnlockChanged(unlocked: Boolean)
    }

    val listeners: MutableList<BillingListener> = mutableListOf()

    /**
     *  Add a [BillingListener] to listen for purchase updates.
     */
    fun addListener(listener: BillingListener) {
        // Listeners already present by equals are skipped, so each is registered at most once and
        // a single remove fully unregisters it.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     *  Remove a [BillingListener] from listening for purchase updates.
     */
    fun removeListener(listener: BillingListener) {
        listeners.remove(listener)
    }

    abstract fun connect(unlockCallback: UnlockCallback?)

    abstract val isReady: Boolean

    abstract suspend fun getProduct(sku: String): Any?

    abstract fun launchPurchaseFlow(activity: FragmentActivity, sku: String)

    companion object BillingManagerFactory {
        fun create(application: Application, skusForAppUnlock: List<String>, base64PublicKey: String): BillingManager =
            BillingManager2(
                application,
                skusForAppUnlock,
                base64PublicKey
            )
    }
}
