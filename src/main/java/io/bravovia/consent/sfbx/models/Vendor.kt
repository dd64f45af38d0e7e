/*
 * Gson model for a consent vendor; as an Entity, isExtra depends only on its extra_id value.
 */
package io.bravovia.consent.sfbx.models

import com.google.gson.annotations.SerializedName

internal data class Vendor(
    @SerializedName("extra_id") override val extraId: String?,
    @SerializedName("iab_id") val iabId: String?,
    @SerializedName("id") val id: Int
) : Entity
