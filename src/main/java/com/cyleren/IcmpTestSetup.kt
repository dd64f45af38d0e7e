/*
 * Pairs a test config and thread factory with two handler slots, both null at start.
 */
package com.cyleren

internal class IcmpTestSetup(val icmpTestConfig: IcmpTestConfig, val handlerThreadFactory: HandlerThreadFactory) {
    var primaryHandler: HandlerThreadWrapper? = null
    var secondaryHandler: HandlerThreadWrapper? = null
}
