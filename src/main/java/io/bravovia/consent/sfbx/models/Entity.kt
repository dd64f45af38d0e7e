/*
 * Common contract for consent models that carry an optional extraId; isExtra is true only when it
 * is non-null and non-empty.
 */
package io.bravovia.consent.sfbx.models

internal interface Entity {
    val extraId: String?
    fun isExtra() = !extraId.isNullOrEmpty()
}
