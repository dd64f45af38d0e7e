/*
 * Gson model for a consentable's status, mapping JSON snake_case keys and exposing extraId as an
 * Entity.
 */
package io.bravovia.consent.sfbx.models

import com.google.gson.annotations.SerializedName

internal data class ConsentableStatus(
    @SerializedName("extra_id") override val extraId: String?,
    @SerializedName("iab_id") val iabId: String?,
    @SerializedName("id") val id: Int,
    @SerializedName("status") val status: Int?
) : Entity
