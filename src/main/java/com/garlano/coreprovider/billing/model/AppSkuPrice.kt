/*
 * Price of one SKU in micro-units, tagged with its currency code.
 */
package com.garlano.coreprovider.billing.model

data class AppSkuPrice(
    val sku: String,
    val priceMicros: Long,
    val currencyCode: String
)
