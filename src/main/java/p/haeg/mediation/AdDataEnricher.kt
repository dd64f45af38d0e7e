/*
 * Implements DataEnricher by forwarding every enrich call, unchanged, to its own EnricherDelegate.
 */
package p.haeg.mediation

internal class AdDataEnricher : DataEnricher {

    private val enricher = EnricherDelegate()

    override fun enrich(
        params: AdImpression,
        dataEnricherCallback: DataEnricherCallback
    ) {
        enricher.enrich(params, dataEnricherCallback)
    }

}
