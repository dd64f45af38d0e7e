/*
 * Sets up the Amazon ad SDK for the app. It registers the app key, ties logging and test mode to
 * whether the build is debuggable, turns on geolocation and declares AdMob as the ad network. It
 * then registers the banner and MREC slot groups and stores the interstitial slot id in a field
 * for later readers. reset and setEnabled do nothing.
 */
package com.garlano.coreprovider.ads.networks.amazon

import android.app.Application
import android.content.pm.ApplicationInfo
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo

/**
 * Manager of Amazon SDK
 */
object AmazonAds {

    /**
     * Stays empty until initialize runs with a non-empty key. After that it holds the interstitial
     * id from that call.
     */
    var interstitialSlotId: String = ""

    fun initialize(application: Application, appKey: String, slots: SlotIds) {
        // An empty key skips all SDK setup and leaves interstitialSlotId unchanged.
        if (appKey.isEmpty()) return

        // A debuggable build gets both logging and test mode, and a release build gets neither.
        val isDebug = isDebuggable(application)
        AdRegistration.enableLogging(isDebug)
        AdRegistration.enableTesting(isDebug)
        // This call registers the app key with the SDK, and the returned instance is not kept.
        AdRegistration.getInstance(appKey, application)
        AdRegistration.useGeoLocation(true)

        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.ADMOB))

        // Add slot groups for banners and MRECs
        addBannerSlotGroups(slots.bannerPremiumSlotId, slots.bannerSlotId)
        addMrecSlotGroups(slots.mrecBannerPremiumSlotId, slots.mrecBannerSlotId)

        // This is assigned last, so if an SDK call above throws, the previous value stays.
        this.interstitialSlotId = slots.interstitialSlotId
    }

    fun isDebuggable(application: Application): Boolean {
        return (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    /**
     * Each tier is added only when its id is non-empty. For example, ("", "x") adds only
     * GROUP_BANNERS_NORMAL.
     */
    fun addBannerSlotGroups(premiumSlotId: String, slotId: String) {
        if (premiumSlotId.isNotEmpty()) AdRegistration.addSlotGroup(AmazonAdFormat.createSlotGroup(premiumSlotId, "GROUP_BANNERS_PREMIUM", AmazonAdFormat.BANNER))
        if (slotId.isNotEmpty()) AdRegistration.addSlotGroup(AmazonAdFormat.createSlotGroup(slotId, "GROUP_BANNERS_NORMAL", AmazonAdFormat.BANNER))
    }

    /**
     * This follows the same per-tier rule as the banner groups, but uses the MREC_BANNER format
     * and the MREC group names.
     */
    fun addMrecSlotGroups(premiumSlotId: String, slotId: String) {
        if (premiumSlotId.isNotEmpty()) AdRegistration.addSlotGroup(AmazonAdFormat.createSlotGroup(premiumSlotId, "GROUP_MREC_PREMIUM", AmazonAdFormat.MREC_BANNER))
        if (slotId.isNotEmpty()) AdRegistration.addSlotGroup(AmazonAdFormat.createSlotGroup(slotId, "GROUP_MREC_NORMAL", AmazonAdFormat.MREC_BANNER))
    }

    // Intentionally empty
    fun reset() {}

    // Intentionally empty
    fun setEnabled(enabled: Boolean) {}

    data class SlotIds(
            val bannerPremiumSlotId: String,
            val bannerSlotId: String,
            val mrecBannerPremiumSlotId: String,
            val mrecBannerSlotId: String,
            val interstitialSlotId: String
    )
}
