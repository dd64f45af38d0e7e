/*
 * Appodeal network entry, reported as supported only when the Appodeal SDK class is on the
 * classpath.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

class AppodealAdNetwork : NetworkAdapterBase() {

    private val adSdk = AdSdk.APPODEAL

    override fun getAdSdk(): AdSdk = adSdk

    override fun getAdapterVersion(): String {
        return "0"
    }

    override fun isSupported(): Boolean = ClassUtils.isClassPresent("com.appodeal.ads.Appodeal")
}
