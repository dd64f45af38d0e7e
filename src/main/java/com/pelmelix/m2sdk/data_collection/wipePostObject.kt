/*
 * Request body that WipeApi.deleteUserData serializes and sends to the delete endpoint.
 */
package com.pelmelix.m2sdk.data_collection

data class wipePostObject(
    val deviceId: Int,
    val m2Uuid: String,
    val companyId: Int,
    val apiKey: String,
    val packageName: String,
)
