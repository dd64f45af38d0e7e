/*
 * Registers the AppLovin SDK as an adapter when its class is on the classpath, reading the version
 * from the SDK's VERSION constant.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.applovin.sdk.AppLovinSdk

internal class AppLovinAdNetwork : NetworkAdapterBase() {
    override val adSdk: AdSdk = AdSdk.APPLOVIN

    companion object {
        fun getVersion(): String = AppLovinSdk.VERSION
    }

    override fun isSupported(): Boolean = ClassUtils.isPresent("com.applovin.sdk.AppLovinSdk")

    override fun getAdapterVersion(): String {
        return getVersion()
    }
}
