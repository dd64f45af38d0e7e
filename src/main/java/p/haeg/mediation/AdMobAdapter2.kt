/*
 * Adapter for AdMob. It is supported only when the MobileAds class can be found, and its version
 * comes from MobileAds when VersionInfo is present, or the fixed "23.6.0" otherwise.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.google.android.gms.ads.MobileAds

internal class AdMobAdapter2 : NetworkAdapterBase() {
    companion object {
        fun resolveVersion(): String {
            return if (Utilities.hasClass("com.google.android.gms.ads.VersionInfo")) {
                MobileAds.getVersion().toString()
            } else {
                "23.6.0"
            }
        }
    }

    override val adSdk: AdSdk = AdSdk.ADMOB
    /**
     * A getter, so resolveVersion runs again on every read.
     */
    override val adapterVersion: String get() = resolveVersion()

    override fun isSupported(): Boolean {
        return Utilities.isClassAvailable("com.google.android.gms.ads.MobileAds")
    }
}
