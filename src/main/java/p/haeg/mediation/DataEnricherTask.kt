/*
 * Runs a set of enrichment functions once on a coroutine and hands the stored results to each
 * caller that asks for them. enrich either applies existing results at once or goes through
 * registerCallback, which queues the caller and, on the first call only, launches the job. The
 * job's completion handler then delivers results to the queue and empties it. callbacks, results
 * and job are shared across threads, and registerCallback and the completion handler lock the same
 * object.
 */
package p.haeg.mediation

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal abstract class DataEnricherTask(
    private val coroutineDispatcher: CoroutineDispatcher
) {

    @Volatile
    private var job: Job? = null

    /**
     * Callers waiting for the job; added under the lock and cleared by the completion handler.
     */
    private val callbacks = CopyOnWriteArrayList<EnrichmentCallbackData>()

    /**
     * Filled by the job and read whenever enriched data is applied.
     */
    private val results: ConcurrentHashMap<EnrichKey, Any?> = ConcurrentHashMap()

    @Synchronized
    fun registerCallback(
        param: AdImpression,
        dataEnricherCallback: DataEnricherCallback,
        dataEnricherKeys: List<EnrichKey>,
        enrichments: List<DataEnricherParams>
    ) {
        val enrichmentData = EnrichmentCallbackData(
            param,
            dataEnricherCallback,
            dataEnricherKeys
        )
        val currentJob = job
        // A finished job will not run the completion handler again, so late callers are served
        // here directly.
        if (currentJob != null && currentJob.isCompleted) {
            processCallback(enrichmentData)
            return
        }
        callbacks.add(enrichmentData)

        // Only the first registration starts the job, and job is never reset. Enrichments passed
        // with later registrations are not run; those callers wait for the first run, or are
        // served at once if it has already finished.
        if (job == null) {
            job = launchCoroutine(enrichments)
            // Once the enrichment job finishes, deliver the results to every queued callback
            job?.invokeOnCompletion {
                // Same monitor as the synchronized registerCallback, so no registration can be
                // added between delivery and clear and then be lost.
                synchronized(this) {
                    callbacks.forEach {
                        processCallback(it)
                    }
                    callbacks.clear()
                }
            }
        }
    }

    private fun launchCoroutine(enrichments: List<DataEnricherParams>): Job {
        return ScopeProvider.lazyScope.launch(coroutineDispatcher) {
            enrichments.forEach {
                val result = it.function()
                // ConcurrentHashMap rejects null values, so a null result is skipped and its key
                // stays absent from results.
                if (result != null) {
                    try {
                        results[it.type] = result
                    } catch (e: Exception) {
                        Logger.log(e)
                    }
                }

            }
        }
    }

    private fun processCallback(enrichmentCallbackData: EnrichmentCallbackData) {
        DataEnrichmentHelper.applyEnrichedData(
            enrichmentCallbackData.params,
            enrichmentCallbackData.enricherKeys,
            results
        )
        enrichmentCallbackData.callback.onDataEnriched(enrichmentCallbackData.params)
    }

    fun enrich(
        param: AdImpression,
        dataEnricherCallback: DataEnricherCallback,
        vararg enrichments: Pair<EnrichKey, () -> Any?>
    ) {
        val enricherKeys = enrichments.map { it.first }
        val paramsList = enrichments.map {
            DataEnricherParams(it.first, it.second)
        }
        // If every enrichment returned null, results stays empty after the job ends, so later
        // calls still reach registerCallback, which finds the job completed and serves them at
        // once.
        if (results.isEmpty()) {
            registerCallback(
                param = param,
                dataEnricherCallback = dataEnricherCallback,
                dataEnricherKeys = enricherKeys,
                enrichments = paramsList
            )
        } else {
            // Results are already available, apply them right away
            DataEnrichmentHelper.applyEnrichedData(
                param,
                enricherKeys,
                results
            )
            dataEnricherCallback.onDataEnriched(param)
        }
    }
}
