/*
 * Extension helpers for a MobileFuse mediation adapter. They parse version strings into
 * VersionInfo and read the app key, placement id and mute flag from server parameters. They also
 * start SDK initialization before an ad load, report load failures through the callback, and map
 * an AdSize to one of four MobileFuse banner sizes. The parameter and version lookups catch any
 * Throwable, log it through StabilityHelper, and fall back to null or a 0.0.0 version.
 */
package com.google.ads.mediation.mobilefuse

import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseBannerAd
import com.mobilefuse.sdk.StabilityHelper
import org.json.JSONObject

// region AdapterVersion
val MobileFuseAdapter.adapterVersionInfo: VersionInfo
    get() = try {
        // Any suffix after "-" is dropped. Parts beyond the fourth are ignored, and a non-numeric
        // part throws into the catch and yields 0.0.0.
        val versionString = "1.9.0.0".split("-").first()
        val versionsArr = versionString.split(".")
        if (versionsArr.size >= 4) {
            val major = versionsArr[0].toInt()
            val minor = versionsArr[1].toInt()
            val micro = versionsArr[2].toInt() * 100 + versionsArr[3].toInt()
            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    } catch (th: Throwable) {
        StabilityHelper.logException(this, th)
        VersionInfo(0, 0, 0)
    }
// endregion

// region SdkVersion
val MobileFuseAdapter.mobileFuseSdkVersionInfo: VersionInfo
    get() = try {
        // The SDK version needs only three parts: "1.2.3-beta" gives 1.2.3, while fewer than three
        // parts gives 0.0.0.
        val versionString = MobileFuse.getSdkVersion().split("-").first()
        val versionsArr = versionString.split(".")
        if (versionsArr.size >= 3) {
            val major = versionsArr[0].toInt()
            val minor = versionsArr[1].toInt()
            val micro = versionsArr[2].toInt()
            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    } catch (th: Throwable) {
        StabilityHelper.logException(this, th)
        VersionInfo(0, 0, 0)
    }
// endregion

// region AppKey
val MediationConfiguration.appKeyOrNull: String?
    get() = getParamOrNull(MobileFuseHelper.PARAM_NAME_APP_KEY)

val MediationAdConfiguration.appKeyOrNull: String?
    get() = getParamOrNull(MobileFuseHelper.PARAM_NAME_APP_KEY)
// endregion

// region PlacementId
val MediationAdConfiguration.placementIdOrNull: String?
    get() = getParamOrNull(MobileFuseHelper.PARAM_NAME_PLACEMENT_ID)
// endregion

// region HelpersForParams
private fun Bundle.getParamOrNull(paramName: String): String? = try {
    // A key stored directly in the bundle takes precedence. Otherwise the value is read from the
    // JSON object string under "parameter". A key missing in both places gives null, and malformed
    // JSON throws, is logged, and gives null.
    if (containsKey(paramName)) {
        getString(paramName)
    } else {
        getString("parameter")?.let { json ->
            JSONObject(json).takeIf { it.has(paramName) }?.getString(paramName)
        }
    }
} catch (th: Throwable) {
    StabilityHelper.logException(this, th)
    null
}

/**
 * A null serverParameters bundle yields null rather than an error.
 */
fun MediationAdConfiguration.getParamOrNull(paramName: String): String? = try {
    serverParameters?.getParamOrNull(paramName)
} catch (th: Throwable) {
    StabilityHelper.logException(this, th)
    null
}

fun MediationConfiguration.getParamOrNull(paramName: String): String? = try {
    serverParameters?.getParamOrNull(paramName)
} catch (th: Throwable) {
    StabilityHelper.logException(this, th)
    null
}
// endregion

// region InitSdk
fun MobileFuseAdapter.initializeSdkForAdLoad(
    adConfiguration: MediationAdConfiguration,
    adLoadCallback: MediationAdLoadCallback<*, *>,
    sdkInitSuccessBlock: (placementId: String) -> Unit
) {
    val context = adConfiguration.context
    val appKey = adConfiguration.appKeyOrNull
    val placementId = adConfiguration.placementIdOrNull
    // The app key and the placement id must both be non-blank. If either is missing, the load
    // fails with ERROR_CODE_APP_ID_MISSING before any SDK call is made.
    if (appKey.isNullOrBlank() || placementId.isNullOrBlank()) {
        adLoadCallback.onFailure(AdMobError(AdRequest.ERROR_CODE_APP_ID_MISSING, "Missing App ID"))
        return
    }

    // The success block receives the checked placement id and runs only after init succeeds. It
    // runs at once if this app key is already initialized.
    MobileFuseHelper.initSdk(context, appKey) { success ->
        if (success) {
            sdkInitSuccessBlock(placementId)
        } else {
            adLoadCallback.onFailure(AdMobError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "MobileFuse SDK initialization error"))
        }
    }
}
// endregion

// region InitiallyMuted
val MediationAdConfiguration.initiallyMutedOrNull: Boolean?
    get() = getBooleanParamOrNull(MobileFuseHelper.PARAM_NAME_INITIALLY_MUTED)

/**
 * Kotlin's toBoolean gives true only for "true" in any letter case, so any other present value
 * gives false. A missing parameter gives null.
 */
fun MediationAdConfiguration.getBooleanParamOrNull(paramName: String): Boolean? =
    getParamOrNull(paramName)?.toBoolean()
// endregion

// region AdLoadCallback.PostBack
fun MediationAdLoadCallback<*, *>.onAdNotFilledFailure() {
    // The no-fill and internal failures share ERROR_CODE_INVALID_REQUEST and differ only in their
    // message text.
    val error = AdMobError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Can't load MobileFuse Ad due no fill")
    onFailure(error)
}

fun MediationAdLoadCallback<*, *>.onAdapterInternalFailure() {
    val error = AdMobError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Can't load MobileFuse Ad internal error")
    onFailure(error)
}
// endregion

// region MobileFuse AdSize
val AdSize.mobileFuseAdSize: MobileFuseBannerAd.AdSize
    get() {
        val width = width
        val height = height
        return when {
            width == 320 && height == 50 -> MobileFuseBannerAd.AdSize.BANNER_320x50
            width == 300 && height == 50 -> MobileFuseBannerAd.AdSize.BANNER_300x50
            width == 300 && height == 250 -> MobileFuseBannerAd.AdSize.BANNER_300x250
            width == 728 && height == 90 -> MobileFuseBannerAd.AdSize.BANNER_728x90
            else -> {
                // Non-standard sizes are matched by aspect ratio. 336x280 (ratio 1.2) maps to
                // 300x250, 600x60 (ratio 10, wider than 520) maps to 728x90, and 468x60 (ratio
                // 7.8) maps to 320x50. A zero height gives Infinity or NaN, neither of which is
                // below 3, so the width check decides.
                val aspectRatio = width.toFloat() / height
                if (aspectRatio < 3) {
                    MobileFuseBannerAd.AdSize.BANNER_300x250
                } else {
                    if (width > 520) MobileFuseBannerAd.AdSize.BANNER_728x90
                    else MobileFuseBannerAd.AdSize.BANNER_320x50
                }
            }
        }
    }
// endregion

// region AdMobError
fun AdMobError(code: Int, message: String): AdError = AdError(code, message, "com.google.ads.mediation.mobilefuse")
// endregion
