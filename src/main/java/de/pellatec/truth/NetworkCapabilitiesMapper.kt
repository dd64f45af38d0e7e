package de.pellatec.truth

import android.net.NetworkCapabilities

fun toTransportState(capabilities: NetworkCapabilities) = NetworkCapabilitiesInfo(
    wifi = capabilities.hasTransportSafe(NetworkCapabilities.TRANSPORT_WIFI),
    cellular = capabilities.hasTransportSafe(NetworkCapabilities.TRANSPORT_CELLULAR),
    vpn = capabilities.hasTransportSafe(NetworkCapabilities.TRANSPORT_VPN)
)

/**
 * Any throw from hasTransport counts as the transport being absent.
 */
fun NetworkCapabilities.hasTransportSafe(transport: Int) = try {
    hasTransport(transport)
} catch (e: Throwable) {
    false
}
