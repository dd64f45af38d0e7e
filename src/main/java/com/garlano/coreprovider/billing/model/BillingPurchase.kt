/*
 * Holds a product id, a price in micros and a currency code; toString prints the label
 * AppSkuPrice.
 */
package com.garlano.coreprovider.billing.model

data class BillingPurchase (val sku: String, val priceMicros : Long, val currencyCode : String) {
    override fun toString(): String = "AppSkuPrice(sku=$sku, priceMicros=$priceMicros, currencyCode=$currencyCode)"
}
