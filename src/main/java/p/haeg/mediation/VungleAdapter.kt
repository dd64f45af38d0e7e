/*
 * Describes the Vungle network adapter. The version comes from F's VERSION_NAME field, and support
 * requires VungleAds on the classpath.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.vungle.ads.F

class VungleAdapter : NetworkAdapterBase() {

    override val adSdk: AdSdk = AdSdk.VUNGLE

    override val adapterVersion: String?
        get() = AdapterRegistry.getVersionFromField(F::class.java, "VERSION_NAME")

    override fun isSupported(): Boolean =
        ClassUtils.isClassPresent("com.vungle.ads.VungleAds")

}
