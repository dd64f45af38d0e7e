package p.haeg.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.R0
import kotlinx.coroutines.Y
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

/**
 * [ScopeProvider] provides [CoroutineScope]s for coroutines used in the library.
 */
object ScopeProvider {
    /**
     * Built on the first read of lazyScope and reused afterwards. getScope and newScope build a
     * fresh scope on every call.
     */
    private val scopeLazy: CoroutineScope by lazy { createScope() }

    /**
     * Creates a [CoroutineScope].
     *
     * @return The created [CoroutineScope].
     */
    fun createScope(): CoroutineScope =
        CoroutineScope(R0.b(null, 1, null).plus(Y.a()).plus(ScopeContextProvider.getContext()))

    /**
     * Cancels the given [CoroutineScope].
     *
     * @param coroutineScope The [CoroutineScope] to be canceled.
     */
    fun cancelScope(coroutineScope: CoroutineScope?) {
        // Null and already inactive scopes are skipped, so repeated calls do nothing.
        if (coroutineScope?.isActive == true) {
            coroutineScope.cancel()
        }
    }


    /**
     * Returns a new [CoroutineScope].
     * Equivalent to [createScope].
     *
     * @return The [CoroutineScope].
     */
    fun getScope() = createScope()

    /**
     * Creates a new [CoroutineScope].
     * Equivalent to [createScope].
     *
     * @return The new [CoroutineScope].
     */
    fun newScope() = createScope()

    /**
     * Returns the lazily initialized [CoroutineScope].
     *
     * @return The lazily initialized [CoroutineScope].
     */
    val lazyScope get() = scopeLazy
}
