/*
 * SIM slot roles with fixed indexes: DATA 0, VOICE 1, SMS 2.
 */
package com.pelmelix.m2sdk.business.repositories

enum class SIM_SLOT_TYPE(val index: Int) {
    DATA(0),
    VOICE(1),
    SMS(2)
}
