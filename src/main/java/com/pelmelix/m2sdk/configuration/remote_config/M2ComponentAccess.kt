/*
 * Holds read, write and observer flags for one component, each nullable with no default.
 */
package com.pelmelix.m2sdk.configuration.remote_config

data class M2ComponentAccess(
        val read: Boolean?,
        val write: Boolean?,
        val observer: Boolean?
    )
