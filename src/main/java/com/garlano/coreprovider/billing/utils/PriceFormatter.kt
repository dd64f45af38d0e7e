/*
 * Turns a micro-unit price and a currency code into a locale-formatted string. A blank code gives
 * a plain number with exactly two decimals instead of a currency format.
 */
package com.garlano.coreprovider.billing.utils

import com.garlano.coreprovider.billing.model.BillingPurchase
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

internal object PriceFormatter {
    fun formatPrice(price: BillingPurchase, locale: Locale): String =
        format(price.priceMicros, price.currencyCode, locale)

    fun format(priceMicros: Long, currencyCode : String, locale: Locale): String {
        // Scale 6 moves the decimal point, so 1990000 micros becomes 1.990000, which the
        // blank-code branch prints as 1.99 under Locale.US.
        val millis = BigDecimal.valueOf(priceMicros, 6)
        var formatter: NumberFormat = if (currencyCode.isBlank()) {
            NumberFormat.getNumberInstance(locale).apply {
                minimumFractionDigits = 2
                maximumFractionDigits = 2
            }
        } else {
            NumberFormat.getCurrencyInstance(locale).apply {
                // An unrecognised code makes Currency.getInstance throw, and nothing here catches
                // it.
                currency = Currency.getInstance(currencyCode)
            }
        }

        val currency = formatter.currency
        // If the formatter is not a DecimalFormat, the cast fails inside runCatching and the
        // locale's default pattern is kept.
        runCatching {
            // Currencies without a numeric code get their symbol as an explicit prefix
            if (currency != null && currency.numericCode == 0) {
                with(formatter as DecimalFormat) {
                    positivePrefix = currency.symbol + " "
                    positiveSuffix = ""
                    negativePrefix = currency.symbol + " -"
                    negativeSuffix = ""
                }
            }
        }

        return formatter.format(millis)
    }

}
