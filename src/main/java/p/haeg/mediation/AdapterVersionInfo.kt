/*
 * Pairs an ad SDK with its adapter version and MibeFen version strings.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

class AdapterVersionInfo(
    val adSdk: AdSdk,
    val adapterVersion: String,
    val integratedMibeFenVersion: String,
    val mibeFenVersionRange: String
)
