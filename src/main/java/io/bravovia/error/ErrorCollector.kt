/*
 * Sends error reports to the backend only when the errorConfig in the current ConfigStore config
 * is enabled. Callers pass a suspend builder, and that builder runs only after the enabled check
 * passes, so no report data is gathered when reporting is off. Every outcome becomes a Boolean:
 * the service's success flag, or false when reporting is disabled or anything throws.
 */
package io.bravovia.error

import android.content.Context
import io.bravovia.BravoviaLog
import io.bravovia.api.ApiServiceHolder
import io.bravovia.config.ConfigStore
import io.bravovia.error.factories.ErrorRequestFactory
import io.bravovia.error.models.ErrorConfig
import io.bravovia.error.models.ErrorReport
import io.bravovia.partners.PartnerAdapter

internal object ErrorCollector {
    private fun getErrorConfig(): ErrorConfig? = ConfigStore.config.value?.errorConfig

    /**
     * A null config, a null errorConfig or a null enabled value all count as disabled.
     */
    private fun isErrorReportingEnabled() = getErrorConfig()?.enabled == true

    // Returns false when reporting is disabled or the report could not be sent.
    suspend fun recordInternal(builder: suspend () -> ErrorReport) =
        if (!isErrorReportingEnabled()) {
            false
        } else {
            // Exceptions thrown by the builder and by the network call are both caught here,
            // logged at verbose level, and turned into false.
            runCatching { ApiServiceHolder.getService().recordError(builder()).success }
                .onFailure { BravoviaLog.v("Could not record error", it) }
                .getOrDefault(false)
        }

    suspend fun record(context: Context, adapter: PartnerAdapter, error: Throwable) =
        recordInternal { ErrorRequestFactory.create(context, adapter, error) }
}
