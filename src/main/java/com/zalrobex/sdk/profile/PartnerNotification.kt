/*
 * Enumerates the partner notification modes, each paired with the string it is stored as.
 */
package com.zalrobex.sdk.profile

enum class PartnerNotification(val serialization: String) {
    None("none"),
    Start("start"),
    Background("background"),
    Coverage("coverage"),
    Throughput("throughput"),
    ;

    companion object {
        fun get(value: String): PartnerNotification {
            // A value that matches no mode's serialization, including an empty one, falls back to
            // None instead of throwing.
            return values().firstOrNull { it.serialization == value } ?: None
        }
    }
}
