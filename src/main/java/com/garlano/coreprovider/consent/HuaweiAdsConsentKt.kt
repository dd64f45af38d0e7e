/*
 * Holds the log tag that HuaweiAdsConsent uses, built from its class name.
 */
@file:JvmName("HuaweiAdsConsentKt")

package com.garlano.coreprovider.consent

internal val TAG = HuaweiAdsConsent::class.java.simpleName
