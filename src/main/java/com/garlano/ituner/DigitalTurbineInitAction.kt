/*
 * Singleton no-argument function that mutes Digital Turbine video when invoked.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.digitalturbine.DigitalTurbineHelper

object DigitalTurbineInitAction : () -> Unit {
    override fun invoke() = DigitalTurbineHelper.muteVideo()
}
