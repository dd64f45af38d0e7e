package p.haeg.mediation

/**
 * Simple data class that holds enrichment callback parameters
 */
internal data class EnrichmentCallbackData(
    val params: AdImpression,
    val callback: DataEnricherCallback,
    val enricherKeys: List<EnrichKey>
)
