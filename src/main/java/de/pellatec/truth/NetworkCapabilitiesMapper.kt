/*
 * Reduces NetworkCapabilities to three flags, in the order Wi-Fi, cellular and VPN. Any exception
 * from a transport check is read as false.
 */
package de.pellatec.truth

import android.net.NetworkCapabilities

fun toTransportState(capabilities: NetworkCapabilities) = NetworkCapabilitiesInfo(
    capabilities.hasTransportSafe(NetworkCapabilities.TRANSPORT_WIFI),
    capabilities.hasTransportSafe(NetworkCapabilities.TRANSPORT_CELLULAR),
    capabilities.hasTransportSafe(NetworkCapabilities.TRANSPORT_VPN)
)

fun NetworkCapabilities.hasTransportSafe(transport: Int) = try {
    hasTransport(transport)
} catch (e: Throwable) {
    false
}
