/*
 * An immutable record of carrier, network, cell, SIM and signal readings with a timestamp, used as
 * a TrackingEvent.
 */
package de.pellatec.truth

data class GeoResult(
    val carrierName: String?,

    val networkType: String?,

    val cellIdentity: String?,

    val simOperator: String?,
    val signalStrength: Int?,

    val timestamp: Long
) : TrackingEvent {
    override fun toString() = super.toString()
}
