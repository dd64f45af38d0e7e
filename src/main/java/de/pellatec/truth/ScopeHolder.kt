package de.pellatec.truth

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

class ScopeHolder(
    private val context: CoroutineDispatcher = Dispatchers.Default,
    private val errorHandler: ThrowableFilter = RootDetector()
) {
    @Volatile
    private var scope = createScope()

    private fun createScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + context + ScopeExceptionHandler())

    fun launch(
        requiredContext: CoroutineDispatcher? = null,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return scope.launch(
            context = requiredContext ?: EmptyCoroutineContext,
            start = start,
            block = block
        )
    }

    @Synchronized
    fun resetScope(onReset: (Job) -> Unit = {}) {
        scope.cancel()
        onReset(scope.coroutineContext.job)
        scope = createScope()
    }

    /**
     * Rethrows exceptions that [errorHandler] does not accept.
     */
    private inner class ScopeExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (!errorHandler.accepts(exception)) {
                throw exception
            }
        }
    }
}
