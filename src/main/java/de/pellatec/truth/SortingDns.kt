/*
 * Resolves a hostname with the system resolver, then orders or filters the addresses by IP
 * version. lookup passes the result through sortAndFilter and, if fallback is enabled and nothing
 * survived, returns the excluded addresses instead.
 */
package de.pellatec.truth

import okhttp3.Dns
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/**
 * Dns that orders or filters the system-resolved addresses by IP version.
 */
class SortingDns(
    private val preference: IpPreference,
    private val fallbackToUnfiltered: Boolean = false,
) : Dns {
    sealed class IpPreference {
        object Unsorted : IpPreference()
        object Ipv6First : IpPreference()
        object Ipv6Only : IpPreference()
        object Ipv4First : IpPreference()
        object Ipv4Only : IpPreference()
    }

    class Ipv6FirstComparator : Comparator<InetAddress> {
        /**
         * Arguments are swapped so an IPv6 address0 against an IPv4 address1 gives
         * compareValues(false, true) = -1, placing IPv6 first; sortedWith is stable, so order
         * within a family is kept.
         */
        override fun compare(address0: InetAddress?, address1: InetAddress?): Int =
            compareValues(address1 is Inet6Address, address0 is Inet6Address)
    }

    class Ipv4FirstComparator : Comparator<InetAddress> {
        override fun compare(address0: InetAddress?, address1: InetAddress?): Int =
            compareValues(address1 is Inet4Address, address0 is Inet4Address)
    }

    fun sortAndFilter(list: List<InetAddress>): List<InetAddress> =
        when (preference) {
            IpPreference.Ipv6First -> list.sortedWith(Ipv6FirstComparator())
            IpPreference.Ipv4First -> list.sortedWith(Ipv4FirstComparator())
            IpPreference.Ipv6Only -> list.filterIsInstance<Inet6Address>()
            IpPreference.Ipv4Only -> list.filterIsInstance<Inet4Address>()
            IpPreference.Unsorted -> list
        }

    override fun lookup(hostname: String): List<InetAddress> {
        val unfiltered = Dns.SYSTEM.lookup(hostname)
        val filtered = sortAndFilter(unfiltered).toMutableList()
        val excluded = unfiltered.filter { it !in filtered }

        // Only the Only preferences can empty the list; e.g. Ipv6Only with only IPv4 results then
        // returns those IPv4 addresses.
        if (fallbackToUnfiltered && filtered.isEmpty()) {
            filtered.addAll(excluded)
        }

        return filtered
    }
}
