/*
 * Private billing helpers: one shows an error toast from any thread by posting it to the UI
 * thread, and the others tell whether a billing response reports the service as unavailable.
 */
package com.garlano.coreprovider.billing

import android.app.Activity
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.SkuDetailsResult

private fun showErrorToast(activity: Activity, message: String) {
    // Display error on UI thread
    activity.runOnUiThread {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Both result types delegate to the same response-code check on their wrapped BillingResult.
 */
private val SkuDetailsResult.isServiceUnavailable
    get() = billingResult.isServiceUnavailable()

private val ProductDetailsResult.isServiceUnavailable
    get() = billingResult.isServiceUnavailable()

private fun BillingResult.isServiceUnavailable() = responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
