/*
 * Settings for one interstitial network, with value equality written out by hand over the
 * nickname, ad SDK, ad unit id and the amazonSlotId provider.
 */
package com.garlano.coreprovider.ads.domain

class InterstitialAdsConfiguration(
    val nickname: String,
    val adSdk: NetworkType2,
    val adUnitId: String,
    val amazonSlotId: (() -> String?)?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InterstitialAdsConfiguration) return false

        if (nickname != other.nickname) return false
        if (adSdk != other.adSdk) return false
        if (adUnitId != other.adUnitId) return false
        // amazonSlotId is compared as a function object, not by the id it returns, so two separate
        // lambdas that return the same id are not equal.
        if (amazonSlotId != other.amazonSlotId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = nickname.hashCode()
        result = 31 * result + adSdk.hashCode()
        result = 31 * result + adUnitId.hashCode()
        // A null provider hashes as 0, matching equals, where two nulls count as equal.
        result = 31 * result + (amazonSlotId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InterstitialAdsConfiguration(nickname=$nickname, adSdk=$adSdk, adUnitId=$adUnitId, amazonSlotId=$amazonSlotId)"
    }
}
