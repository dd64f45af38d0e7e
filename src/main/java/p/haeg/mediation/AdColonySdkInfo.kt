/*
 * Describes the AdColony network with a fixed adapter version and its AdSdk value, and makes
 * support depend on ClassUtils finding the AdColony class.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

internal class AdColonySdkInfo : NetworkAdapterBase() {

    override val adapterVersion: String?
        get() = "4.8.0"

    override val adSdk: AdSdk
        get() = AdSdk.ADCOLONY

    override val isSupported: Boolean
        get() = ClassUtils.isClassPresent("com.adcolony.sdk.AdColony")
}
