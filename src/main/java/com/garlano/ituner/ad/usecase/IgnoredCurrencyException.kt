/*
 * Exception whose message names the given ignored currency code.
 */
package com.garlano.ituner.ad.usecase

class IgnoredCurrencyException(currencyCode: String) :
    Exception("Ignored currency code $currencyCode")
