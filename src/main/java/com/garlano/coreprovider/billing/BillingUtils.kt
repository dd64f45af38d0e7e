/*
 * Small billing helpers: one pending check shared by product and SKU query results, an error toast
 * shown on the UI thread, and conversions of price details into BillingPurchase.
 */
package com.garlano.coreprovider.billing

import android.app.Activity
import android.widget.Toast
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.SkuDetailsResult
import com.garlano.coreprovider.billing.model.BillingPurchase

/**
 * True only when the response code equals 2; both result wrappers delegate here.
 */
internal fun BillingResult.isPendingStatus(): Boolean =
    responseCode == 2

internal fun ProductDetailsResult.hasPendingPurchase() : Boolean =
    billingResult.isPendingStatus()

internal fun SkuDetailsResult.hasPendingResult() : Boolean =
    billingResult.isPendingStatus()

internal fun Activity.showErrorToast(message: String) = runOnUiThread {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * The offer details carry no product id, so the caller passes the sku in, while SkuDetails
 * supplies its own.
 */
internal fun ProductDetails.OneTimePurchaseOfferDetails.toSkuPrice(sku: String): BillingPurchase =
    BillingPurchase(sku, priceAmountMicros, priceCurrencyCode)

internal fun SkuDetails.toSkuPrice() : BillingPurchase =
    BillingPurchase(sku, priceAmountMicros, priceCurrencyCode)
