/*
 * Body of the wipe endpoint's reply, in which operation may be absent.
 */
package com.pelmelix.m2sdk.data_collection

data class ServerWipeResponse(
    val apiVersion: String,
    val operation: Operation?,
)
