/*
 * Adapter for the XMEDIATOR SDK: supported only when that SDK's BuildConfig class is present,
 * reporting version 1.3.0.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

class XMediatorAdapter() : NetworkAdapterBase() {
    override val sdk: AdSdk = AdSdk.XMEDIATOR

    override fun isSupported(): Boolean {
        return ClassUtils.hasClass("com.etermax.xmediator.core.BuildConfig")
    }

    override fun getAdapterVersion(): String? {
        return "1.3.0"
    }
}
