/*
 * Wraps the Play Billing client to check whether any of a configured set of product IDs has been
 * bought, to look up and cache product prices, and to run purchase flows. connect() builds a fresh
 * coroutine scope and billing client. Once setup reports OK, an inventory check runs, first on
 * current purchases and then on full history, and its result goes to the callback given to
 * connect. Purchase flows query product details on that scope, fill productCache, and open the
 * billing UI only while the activity is resumed. The results come back through
 * purchasesUpdatedListener, where verified, unacknowledged purchases are acknowledged and reported
 * to listeners. connect must run first: until it does, the scope is null, so getProduct returns
 * null and the flows launch nothing.
 */
package com.garlano.coreprovider.billing

import android.app.Application
import android.content.pm.ApplicationInfo
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.coreprovider.billing.security.Security
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds one billing client and one coroutine scope at a time; each connect() call with a non-blank
 * key replaces both.
 */
internal class BillingManager2(
    context: Application,
    skusForAppUnlock: List<String>,
    base64PublicKey: String,
) : BillingManager() {
    private val application: Application = context
    private val publicKey: String = base64PublicKey
    private var coroutineScope: CoroutineScope? = null
    /**
     * Duplicate IDs in the input list collapse here, and both inventory queries test membership
     * against this set.
     */
    private val unlockSkus: Set<String> = skusForAppUnlock.toSet()
    /**
     * Keyed by product ID and written from Dispatchers.Default coroutines in getProduct and both
     * flows, while handlePurchase reads it from the purchase-update callback, hence the concurrent
     * map.
     */
    private val productCache = ConcurrentHashMap<String, BillingPurchase>()
    /**
     * Assigned only by connect(); isReady and launchPurchaseFlow check isInitialized, but the
     * other members assume connect already ran with a non-blank key.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Receives the inventory result at most once per successful setup, via
     * verifyInventoryAndNotify.
     */
    private var initListener: BillingManager.UnlockCallback? = null

    companion object

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags; queryFullHistoryOwned uses it to
     * skip the history query.
     */
    private fun isDebuggable(application: Application): Boolean {
        return 0 != application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
    }

    private val stateListener: BillingClientStateListener =
        object : BillingClientStateListener {
            // On OK the inventory check runs in the current scope; on any other code it only logs,
            // so initListener is never called for that connection.
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    Timber.d("Billing setup SUCCESS. Querying inventory...")
                    coroutineScope?.launch(Dispatchers.Default) {
                        verifyInventoryAndNotify()
                    }
                } else {
                    Timber.e("Billing setup FAILED (responseCode=${result.responseCode}): ${result.debugMessage}")
                }
            }

            // Only logs and does not reconnect, so later requests go to the disconnected client
            // until connect is called again.
            override fun onBillingServiceDisconnected() {
                Timber.w("Billing service DISCONNECTED.")
            }
        }

    /**
     * Every purchase result from the client, including ones from flows launched here, is routed
     * into handlePurchasesUpdated.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        handlePurchasesUpdated(result, purchases)
    }

    /**
     * With a blank key nothing happens, leaving the scope null and the client uninitialized.
     * Cancelling the previous scope first stops coroutines from the old connection. SupervisorJob
     * keeps one failing child from cancelling its siblings.
     */
    override fun connect(listener: BillingManager.UnlockCallback?) {
        if (publicKey.isNotBlank()) {
            coroutineScope?.cancel("Creating new billing connection")
            coroutineScope = CoroutineScope(SupervisorJob())

            // Pending purchases are enabled for one-time products, so purchases can arrive in
            // PENDING state; handlePurchase only logs these.
            val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()

            billingClient = BillingClient.newBuilder(application)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(pendingPurchasesParams)
                .build()

            Timber.d("Initializing billing client...")
            // Stored before startConnection so that onBillingSetupFinished finds the callback when
            // setup completes.
            initListener = listener
            billingClient.startConnection(stateListener)
        }
    }

    /**
     * A cached entry is returned at once. Otherwise one in-app product is queried on the scope and
     * a non-null result is cached. Null comes back when the scope is null, when
     * hasPendingPurchase() is true, when no details are returned, or when the product has no
     * one-time offer. Nulls are not cached, so the next call queries again.
     */
    override suspend fun getProduct(sku: String): BillingPurchase? {
        productCache[sku]?.also {
            return it
        }

        val productList =
            listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType("inapp")
                    .build(),
            )

        val queryProductDetails = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        return coroutineScope?.async(Dispatchers.Default) {
            val productDetailsInfo = billingClient.queryProductDetails(queryProductDetails)

            if (productDetailsInfo.hasPendingPurchase()) {
                return@async null
            }

            val skuDetails = productDetailsInfo.productDetailsList?.firstOrNull()

            if (skuDetails == null) {
                Timber.e("SKU $sku doesn't exist, ignoring purchase")
                return@async null
            }

            skuDetails.oneTimePurchaseOfferDetails?.let { oneTimePurchaseOfferDetails ->
                oneTimePurchaseOfferDetails.toSkuPrice(sku)
            }
        }?.await()?.also { productCache[sku] = it }
    }

    /**
     * The isInitialized check must come first, because reading an uninitialized lateinit property
     * throws.
     */
    override val isReady: Boolean get() =
        ::billingClient.isInitialized && billingClient.isReady

    /**
     * The feature-check response picks the flow: FEATURE_NOT_SUPPORTED uses the SKU-details flow,
     * OK uses the product-details flow, and any other code only logs without launching.
     */
    override fun launchPurchaseFlow(
        activity: FragmentActivity,
        sku: String,
    ) {
        // Guards the lateinit client when connect has not run or ran with a blank key.
        if (!::billingClient.isInitialized) {
            activity.showErrorToast("Billing client not initialized")
            return
        }

        Timber.d("Launching billing flow... for activity => ${activity.componentName}")

        // Check whether the new billing API is supported.
        val billingResult: BillingResult =
            billingClient.isFeatureSupported("fff")

        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                Timber.d("Using deprecated billing API")
                // The new API isn't supported, fall back to the deprecated one
                launchLegacyBillingFlow(activity, sku)
            }
            BillingClient.BillingResponseCode.OK -> {
                Timber.d("Using new billing API")
                launchBillingFlow(activity, sku)
            }
            else -> {
                Timber.d(
                    "Unable to launch purchase: ${billingResult.debugMessage}",
                )
            }
        }
    }

    /**
     * Same sequence as launchBillingFlow but with the SkuDetails query and setSkuDetails; no
     * checks run before the coroutine starts.
     */
    private fun launchLegacyBillingFlow(
        activity: FragmentActivity,
        sku: String,
    ) {
        val params =
            SkuDetailsParams.newBuilder()
                .setSkusList(listOf(sku))
                .setType("inapp")
                .build()

        // With a null scope, because connect never created one, the query and launch are silently
        // skipped.
        coroutineScope?.launch(Dispatchers.Default) {
            val skuDetails =
                billingClient.querySkuDetails(params)
                    .let { result ->
                        if (result.hasPendingResult()) {
                            activity.showErrorToast("Billing service unavailable")
                            return@launch
                        }

                        result.skuDetailsList?.firstOrNull()
                    }

            // An empty or null details list means the ID is unknown to the store, so no dialog
            // opens.
            if (skuDetails == null) {
                Timber.e("SKU $sku doesn't exist, ignoring purchase")
                return@launch
            }

            //only launch the purchase dialog while the activity is in front (resumed state)
            if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                // Cached before launching so that handlePurchase can find this product when the
                // purchase result arrives.
                productCache[sku] = skuDetails.toSkuPrice()

                val billingFlowParams =
                    BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build()

                billingClient.launchBillingFlow(activity, billingFlowParams)
            }
        }
    }

    /**
     * Queries details for a single in-app product, caches its one-time price, and launches the
     * purchase dialog with those details.
     */
    private fun launchBillingFlow(
        activity: FragmentActivity,
        sku: String,
    ) {
        val productParams =
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType("inapp")
                .build()

        val queryProductDetails = QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(productParams))
            .build()

        // The query is asynchronous, so the activity may have left the foreground before it
        // returns; the resumed check below covers that case.
        coroutineScope?.launch(Dispatchers.Default) {
            val productDetailsInfo = billingClient.queryProductDetails(queryProductDetails)

            if (productDetailsInfo.hasPendingPurchase()) {
                activity.showErrorToast("Billing service unavailable")
                return@launch
            }

            val skuDetails = productDetailsInfo.productDetailsList?.firstOrNull()

            if (skuDetails == null) {
                Timber.e("SKU $sku doesn't exist, ignoring purchase")
                return@launch
            }

            //only launch the purchase dialog while the activity is in front (resumed state)
            if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                // Cached only when a one-time offer exists. Without one, handlePurchase later
                // looks up nothing and reports a null product.
                skuDetails.oneTimePurchaseOfferDetails?.let { record ->
                    productCache[sku] = record.toSkuPrice(sku)
                }

                val productDetailsParamsList =
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetails)
                            .build(),
                    )

                val billingFlowParams =
                    BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

                billingClient.launchBillingFlow(activity, billingFlowParams)
            }
        }
    }

    /**
     * Trace: if the recent query returns true, the callback gets true and the check stops. If it
     * returns false, the full-history query decides and its value goes to the callback. If either
     * query returns null because of a failed response, the callback is not called. In a debuggable
     * build with no recent unlock, the callback gets false.
     */
    private suspend fun verifyInventoryAndNotify() {
        queryRecentOwned()?.also {
            if (it) {
                initListener?.onUnlockChanged(true)
                return
            }
        } ?: return

        queryFullHistoryOwned()?.also {
            initListener?.onUnlockChanged(it)
        } ?: return
    }

    /**
     * Only purchases that are PURCHASED, not yet acknowledged and signature-valid are acknowledged
     * and reported, with alreadyOwned=false. Already-acknowledged purchases are skipped without
     * notice, and other states are not handled.
     */
    private fun handlePurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                if (!purchase.isAcknowledged && verifySignature(purchase)) {
                    //acknowledges the purchase if it hasn't already been
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()

                    // Listeners are notified right after the request is sent, without waiting for
                    // the acknowledgement result.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ::logAcknowledgeResult)

                    // Only the first product ID is used. If the cache has no entry for it, for
                    // example when getProduct or a flow never cached it, listeners receive null.
                    val sku = purchase.products.firstOrNull()
                    notifyListeners(productCache[sku], false)
                }
            }

            Purchase.PurchaseState.PENDING -> {
                val skus = purchase.products
                Timber.i("PENDING purchase with sku=${skus.joinToString()}")
            }
        }
    }

    private fun notifyListeners(
        purchase: BillingPurchase?,
        alreadyOwned: Boolean,
    ) {
        // The listeners collection comes from BillingManager; each one is called in turn on the
        // callback's thread.
        for (l in listeners) {
            l.onPurchaseResult(purchase, alreadyOwned)
        }
    }

    /**
     * OK hands each purchase to handlePurchase, and a null list is ignored. ITEM_ALREADY_OWNED
     * notifies listeners with a null product and alreadyOwned=true. Every other code only logs.
     */
    private fun handlePurchasesUpdated(
        result: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.forEach { handlePurchase(it) }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> Timber.i("onPurchasesUpdated() - user cancelled the purchase flow, ignoring event")
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> Timber.e("onPurchasesUpdated() - error with selected payment method")
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> Timber.e("onPurchasesUpdated() - item is not available for purchase")
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Timber.w("onPurchasesUpdated() - item already owned")
                notifyListeners(null, true)
            }
            else -> Timber.w("onPurchasesUpdated() got unknown resultCode: ${result.responseCode}")
        }

        Timber.d("onPurchasesUpdated() finished executing")
    }

    /**
     * Returns null when the response is not OK or the record list is null, and the caller then
     * stops. Returns false in debuggable builds without querying, and false when history is empty.
     * Otherwise returns true if any recorded product is in unlockSkus. History records are used
     * whatever their purchase state.
     */
    private suspend fun queryFullHistoryOwned(): Boolean? {
        //debug builds are treated as not owning anything
        if (isDebuggable(application)) return false

        val timer = System.nanoTime()
        val getHistoryParams =
            QueryPurchaseHistoryParams.newBuilder()
                .setProductType("inapp")
                .build()

        val purchaseHistoryRecordResult =
            billingClient.queryPurchaseHistory(getHistoryParams)

        // Converts nanoseconds to milliseconds; for example, 2,500,000 ns becomes 2.5 ms.
        val elapsedMsecs = (System.nanoTime() - timer) / 1000000.0
        Timber.i("Init querying purchases (FULL_HISTORY) elapsed time: $elapsedMsecs ms")

        if (purchaseHistoryRecordResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.w("Billing client was null or result code (${purchaseHistoryRecordResult.billingResult.responseCode}) was bad - quitting")
            return null
        }

        Timber.d("Query full inventory SUCCESS")

        val purchases =
            purchaseHistoryRecordResult.purchaseHistoryRecordList

        if (purchases == null) {
            Timber.w("Purchase history record was null - quitting")
            return null
        }

        val skuPurchases = ArrayList<String>()
        for (p in purchases) {
            skuPurchases.addAll(p.products)
        }

        if (skuPurchases.isEmpty()) return false

        // Have we been purchased?
        return skuPurchases.any { it in unlockSkus }
    }

    /**
     * Same pattern as queryFullHistoryOwned but over current purchases, keeping only PURCHASED
     * ones so PENDING purchases do not unlock. Example: one purchased entry with products a and b,
     * with unlockSkus holding b, gives true. A non-OK response gives null.
     */
    private suspend fun queryRecentOwned(): Boolean? {
        val timer = System.nanoTime()
        val getOwnedParams =
            QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build()

        // Query Google Play Billing for existing purchases.
        val purchasesResult = billingClient.queryPurchasesAsync(getOwnedParams)

        val elapsedMsecs = (System.nanoTime() - timer) / 1000000.0
        Timber.i("Init querying purchases (RECENT) elapsed time: $elapsedMsecs ms")

        if (purchasesResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.w("Billing client was null or result code (${purchasesResult.billingResult.responseCode}) was bad - quitting")
            return null
        }

        Timber.d("Query recent inventory SUCCESS")

        // Keep only completed purchases
        val recentPurchases = purchasesResult.purchasesList
            .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }

        val skuPurchases = ArrayList<String>()
        for (p in recentPurchases) {
            skuPurchases.addAll(p.products)
        }

        if (skuPurchases.isEmpty()) return false

        // Have we been purchased?
        return skuPurchases.any { it in unlockSkus }
    }

    /**
     * Verifies the purchase
     */
    private fun verifySignature(purchase: Purchase): Boolean {
        // Only IOException is caught and treated as an invalid signature; any other exception from
        // Security.verifyPurchase reaches the caller. The result is true only when verifyPurchase
        // returns true.
        var validSignature: Boolean
        try {
            Timber.d("Verifying purchase...")
            // Check the signature of the original json against the public key
            validSignature =
                Security.verifyPurchase(
                    publicKey,
                    purchase.originalJson,
                    purchase.signature,
                )
        } catch (e: IOException) {
            Timber.e("Got an exception trying to validate a purchase: $e")
            validSignature = false
        }

        if (!validSignature) {
            Timber.i("Got a purchase: $purchase but signature is bad. Skipping...")
            return false
        }

        Timber.d("Got a verified purchase: $purchase")
        return true
    }

    /**
     * The acknowledgement result is ignored.
     */
    private fun logAcknowledgeResult(result: BillingResult) {
    }
}
