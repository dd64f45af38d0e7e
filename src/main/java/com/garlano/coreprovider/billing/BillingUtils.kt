package com.garlano.coreprovider.billing

import android.app.Activity
import android.widget.Toast
import com.android.billingclient.api.E
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.m
import com.android.billingclient.api.r
import com.android.billingclient.api.t
import com.garlano.coreprovider.billing.model.BillingPurchase

/**
 * Only response code 2 counts as pending; every other code returns false.
 */
internal fun m.isPendingStatus(): Boolean =
    responseCode == 2

internal fun t.hasPendingPurchase() : Boolean =
    billingResult.isPendingStatus()

internal fun E.hasPendingResult() : Boolean =
    billingResult.isPendingStatus()

/**
 * Toasts must be shown on the UI thread, so this can be called from any thread.
 */
internal fun Activity.showErrorToast(message: String) = runOnUiThread {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * The sku comes from the caller, not from the receiver.
 */
internal fun r.b.toSkuPrice(sku: String): BillingPurchase =
    BillingPurchase(sku, priceAmountMicros, priceCurrencyCode)

internal fun SkuDetails.toSkuPrice() : BillingPurchase =
    BillingPurchase(sku, priceAmountMicros, priceCurrencyCode)
