/*
 * Sends a request through the EventBus, first wrapping its callback so that an explicit callback
 * replaces the request's own one.
 */
package p.haeg.mediation

internal object RequestDispatcher {
    fun <T> fetchEndPoint(endPoint: BaseAdRequest<T>, callback: ResultCallback<T>? = null) {
        val eventCallback = callback ?: endPoint.callback
        endPoint.setCallback { cb, t, message ->
            eventCallback?.onResult(cb, t, message)
        }
        EventBus.getInstance().send(endPoint)
    }
}
