/*
 * Reports whether the APS SDK class is present and gives its version string for the AMAZON ad SDK.
 */
package p.haeg.mediation

import com.amazon.aps.ads.Aps
import com.mibefen.sdk.engine.AdSdk

/**
 * Support check and version info for the Amazon Ad Network (APS).
 */
class ApsAdNetwork : NetworkAdapterBase() {

    private val adSdk: AdSdk = AdSdk.AMAZON
    private val prefix = "aps-android-"

    override fun isSupported(): Boolean {
        return ClassUtils.isClassPresent("com.amazon.aps.ads.Aps")
    }

    override fun getAdapterVersion(): String {
        // Returned when the SDK call throws or returns null.
        var result = "0.0.0"
        try {
            val sdkVersion = Aps.getSdkVersion()
            // Example: "aps-android-1.2.3-x" becomes "1.2.3"; a version without the prefix is
            // returned whole.
            val version: String? = if (sdkVersion != null && sdkVersion.startsWith(prefix)) {
                sdkVersion.removePrefix(prefix).split("-")[0]
            } else {
                sdkVersion
            }
            if (version != null) {
                result = version
            }

        } catch (ignore: Exception) {
        }

        return result
    }

    override fun getNetworkAdSdk(): AdSdk {
        return adSdk
    }
}
