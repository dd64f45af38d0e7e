package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * DataEnricher implementation for HTML and TAG data types.
 *
 * Enriches the provided HTML or TAG data by performing specific transformations,
 * such as replacing "file:///" URLs with "mobile-sdk-file://".
 *
 * @param coroutineDispatcher The [CoroutineDispatcher] to use for the asynchronous task.
 *                            Defaults to [Dispatchers.Default] if not provided.
 */
class HtmlDataEnricher @JvmOverloads constructor(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : DataEnricherTask(coroutineDispatcher), DataEnricher {

    /**
     * Asynchronously enriches the HTML and TAG data.
     *
     * This method performs the following enrichments:
     *  - Replaces "file:///" URLs in the TAG data with "mobile-sdk-file://".
     *  - Replaces "file:///" URLs in the HTML data with "mobile-sdk-file://".
     *
     * The enriched data is then made available through the provided [dataEnricherCallback].
     *
     * @see replaceFileUrls
     */
    @Suppress("DuplicatedCode")
    override fun enrichData(params: AdImpression, dataEnricherCallback: DataEnricherCallback) {
        enrich(params, dataEnricherCallback, EnrichKey.TAG to { replaceFileUrls(params.tag) },
            EnrichKey.HTML to { replaceFileUrls(params.html) }
        )
    }

    companion object {
        /**
         * Replaces occurrences of "file:///" URLs in the input string with "mobile-sdk-file://".
         *
         * @param input The input string potentially containing "file:///" URLs.
         * @return The modified string with "file:///" URLs replaced, or null if the input is null.
         */
        fun replaceFileUrls(input: String?): String? {
            val fileUrlPattern = Regex("file:///[\\w\\d./_-]+\\.")
            return input?.replace(fileUrlPattern) { matchResult ->
                matchResult.value.replace("file:///", "mobile-sdk-file://")
            }
        }
    }
}
