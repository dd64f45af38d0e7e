package p.haeg.mediation

/**
 * Pairs an enrichment key with a supplier called for its value.
 */
data class DataEnricherParams(
    val type: EnrichKey,
    val function: () -> Any?,
)
