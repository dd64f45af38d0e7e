/*
 * Pairs an ad status string with an ironSource network initialization listener.
 */
package p.haeg.mediation

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener

data class LevelPlayAdDetails(
    val adStatus: String,
    val adNetworkListener: NetworkInitializationListener
)
