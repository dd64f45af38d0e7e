/*
 * Immutable data class of six video entry fields, with generated equality and copy.
 */
package com.cyleren

internal data class VideoConfigItem(
    val probability: Int,
    val quality: String,
    val resource: String,
    val routine: String,
    val manifest: ManifestType,
    val ignoreDeviceScreenResolutionProbability: Int
)
