/*
 * Chooses between the COMPLETE and PRIMARY_CELL kinds of MNSI.
 */
package com.pelmelix.m2sdk.business.repositories

enum class MNSI_TYPE {
    COMPLETE,
    PRIMARY_CELL
}
