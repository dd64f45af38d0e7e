package com.garlano.coreprovider.billing

import android.app.Application

import androidx.fragment.app.FragmentActivity

import com.garlano.coreprovider.billing.model.AppSkuPrice

import java.util.ArrayList

/**
 * Subclasses supply the connection and purchase flow, while listener bookkeeping is shared here.
 */
abstract class BillingModule {
    /**
     * Whether the connection was done successfully and we can purchase items or not
     */
    abstract val isInitialized: Boolean

    /**
     * Connect to the billing servers and execute the provided [InitListener] callback once the connection
     * has been done. The callback will return true if successfully connected and capable of making purchases.
     */
    abstract fun connect(initListener: InitListener)

    /**
     * Disconnect from the billing servers
     */
    abstract fun disconnect()

    /**
     * Attempt to trigger a purchase for the specified sku.
     */
    abstract fun purchaseInApp(activity: FragmentActivity, sku: String)

    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda.
     */
    fun interface InitListener {
        /**
         * @param initialized whether the connection was done successfully and we can purchase items or not
         */
        fun onInit(initialized: Boolean)
    }

    fun interface PurchaseListener {
        /**
         * @param appSkuPrice Price information
         * @param loadCompleted Whether the purchase went successfully. If false, this means that
         * the request has failed to load
         */
        fun onAppPurchased(appSkuPrice: AppSkuPrice, loadCompleted: Boolean)
    }

    /**
     * A list with listeners which will be notified when an in app purchase completes
     */
    val purchaseListeners: MutableList<PurchaseListener> = ArrayList()

    /**
     * Add a new listener for in app purchase request completed.
     */
    fun addPurchaseListener(listener: PurchaseListener) {
        // Duplicate registrations are ignored, so a listener is notified at most once per purchase
        // result. The check relies on equals, so two distinct lambda instances both get added.
        if (!purchaseListeners.contains(listener)) {
            purchaseListeners.add(listener)
        }
    }

    /**
     * Remove a listener for in app purchase request completed.
     */
    fun removePurchaseListener(listener: PurchaseListener) {
        // Removing a listener that was never added does nothing.
        purchaseListeners.remove(listener)
    }

    companion object {

        @JvmStatic
        fun getComponent(
            application: Application,
            skusForAppUnlock: List<String>,
            base64PublicKey: String
        ): BillingModule {
            // Each call builds a new instance, so callers must keep one module rather than calling
            // this repeatedly.
            return BillingModuleImpl(application, skusForAppUnlock, base64PublicKey)
        }
    }
}
