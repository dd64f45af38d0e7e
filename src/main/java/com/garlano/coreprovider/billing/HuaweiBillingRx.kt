/*
 * Wraps Huawei IAP task callbacks in RxJava Singles, and each callback forwards success or failure
 * to the emitter unless it was disposed. A purchase first creates a purchase intent, launches its
 * resolution through RxActivityResult, and parses the returned intent. For a successful order it
 * then checks the signed purchase data against the public key with CipherUtil. Nothing here
 * subscribes or picks schedulers; callers do.
 */
package com.garlano.coreprovider.billing

import androidx.fragment.app.FragmentActivity

import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.petarmarijanovic.rxactivityresult.RxActivityResult

import com.garlano.coreprovider.billing.security.CipherUtil

import io.reactivex.Single

object HuaweiBillingRx {

    fun isEnvReady(client: IapClient): Single<Unit> {
        return Single.create { emitter ->
            client.isEnvReady()
                .addOnSuccessListener {
                    // The disposed check stops emitting to a subscriber that has already gone,
                    // though the task itself still runs.
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(Unit)
                    }
                }
                .addOnFailureListener { e ->
                    if (!emitter.isDisposed) {
                        emitter.onError(e)
                    }
                }
        }
    }

    /**
     * Only one request is made; any continuation token in the result is not followed here.
     */
    fun obtainOwnedPurchases(client: IapClient, priceType: Int): Single<OwnedPurchasesResult> {
        val request = OwnedPurchasesReq().apply {
            this.priceType = priceType
            continuationToken = ""
        }
        return Single.create { emitter ->
            client.obtainOwnedPurchases(request)
                .addOnSuccessListener { ownedPurchasesResult ->
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(ownedPurchasesResult)
                    }
                }
                .addOnFailureListener { e ->
                    if (!emitter.isDisposed) {
                        emitter.onError(e)
                    }
                }
        }
    }

    /**
     * Emits true when the purchase data passes the signature check or the product is already owned
     */
    fun purchaseInApp(client: IapClient, request: PurchaseIntentReq, activity: FragmentActivity, base64PublicKey: String): Single<Boolean> {
        // The chain fails if the intent has no resolution or the SDK task fails. Otherwise the
        // activity result is parsed and its return code decides the value: success emits the
        // signature check result, product already owned emits true, and any other code emits false
        // rather than an error.
        return preparePurchaseIntent(client, request)
            .flatMap { RxActivityResult(activity).start(it.status.resolution) }
            .map { client.parsePurchaseResultInfoFromIntent(it.data) }
            .map { result ->
                when (result.returnCode) {
                    OrderStatusCode.ORDER_STATE_SUCCESS -> {
                        CipherUtil.doCheck(result.inAppPurchaseData, result.inAppDataSignature, base64PublicKey)
                    }
                    OrderStatusCode.ORDER_PRODUCT_OWNED -> {
                        true
                    }
                    else -> false
                }
            }
    }

    /**
     * Returns either [Single<PurchaseIntentResult>] or RuntimeException with explanation of cause
     */
    private fun preparePurchaseIntent(client: IapClient, purchaseIntentReq: PurchaseIntentReq): Single<PurchaseIntentResult> {
        return Single.create { emitter ->
            client.createPurchaseIntent(purchaseIntentReq)
                .addOnSuccessListener { result ->
                    when {
                        // Only a result with a resolution can be launched as the purchase screen,
                        // so one without it becomes an error.
                        result.status.hasResolution() -> {
                            if (!emitter.isDisposed) {
                                emitter.onSuccess(result)
                            }
                        }
                        // Reached only when there is no resolution; a disposed emitter gets
                        // nothing in that case.
                        !emitter.isDisposed -> {
                            emitter.onError(RuntimeException("Huawei purchase intent hasResolution() => false"))
                        }
                    }
                }
                .addOnFailureListener { e ->
                    if (!emitter.isDisposed) {
                        emitter.onError(e)
                    }
                }
        }
    }
}
