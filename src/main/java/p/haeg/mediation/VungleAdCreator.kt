/*
 * Finds the Vungle ad object inside a given ad by reflection, using the md value from the
 * per-format Vungle config.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.vungle.ads.u

internal object VungleAdCreator {

    fun createVungleAd(ad: Any?, adFormat: AdFormat, reflectionId: AdObjectType): u? {
        if (!ClassUtils.isClassAvailable("com.vungle.ads.BaseAd")) {
            return null
        }
        val metadata = findVungleConfig(adFormat)
        // Falls back to 0 when the config, its object config or its md is missing.
        val md = metadata?.objConfig?.getMd() ?: 0

        return ReflectionFinder.findAdObjectTyped(reflectionId, u::class.java, ad, md)
    }

    fun findVungleConfig(adFormat: AdFormat): AdFormatConfig? {
        return ConfigManager.getInstance().getConfig(AdSdk.VUNGLE, adFormat) as? AdFormatConfig?
    }

}
