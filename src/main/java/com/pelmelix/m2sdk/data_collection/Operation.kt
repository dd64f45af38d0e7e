/*
 * Holds one server-side operation record, whose target and companyId the wipe client checks
 * against the device.
 */
package com.pelmelix.m2sdk.data_collection

data class Operation(
    val id: String,
    val target: String,
    val type: String,
    val companyId: Int,
    val createTime: String?,
    val startTime: String?,
    val completionTime: String?,
    val status: String?,
    val done: Boolean?,
)
