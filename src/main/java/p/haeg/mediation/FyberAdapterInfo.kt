/*
 * Describes the Fyber adapter: support is checked by looking up the InneractiveAdManager class
 * name, and the version comes from that class.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager

class FyberAdapterInfo : NetworkAdapterBase() {
    override val adSdk: AdSdk = AdSdk.FYBER

    override fun isSupported(): Boolean {
        return ClassUtils.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdManager")
    }

    override fun getAdapterVersion(): String {
        val version = InneractiveAdManager.getVersion()
        return version
    }
}
