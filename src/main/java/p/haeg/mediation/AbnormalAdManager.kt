/*
 * Sends recorded abnormal-ad data from the DataHandler to AbnormalAdEndpoint on a coroutine in
 * CoroutineScopes.mainScope. Each pass takes one pending batch and marks it sent on success.
 * Passes repeat until a batch comes back empty, the handler's flag says stop, a failure clears the
 * flag or the coroutine is cancelled.
 */
package p.haeg.mediation

import com.mibefen.sdk.network.endpoints.AbnormalAdEndpoint
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object AbnormalAdManager {

    private val abNormalDataHandler: DataHandler by lazy {
        DataHandler.getInstance()
    }

    fun sendData(dispatcher: CoroutineDispatcher) {
        CoroutineScopes.mainScope.launch(dispatcher) {
            var shouldContinue = true
            while (isActive && shouldContinue) {
                // The pair's first value decides whether another pass follows; its second is the
                // batch that is posted and later marked sent.
                val result = abNormalDataHandler.fetchPendingOrderAbNormalAdsToSend()
                if (result.second.isEmpty()) break
                shouldContinue = result.first
                RequestDispatcher.fetchEndPoint(AbnormalAdEndpoint(result.second)) { status, _, _ ->
                    when (status) {
                        EndpointStatus.SUCCESS -> {
                            abNormalDataHandler.markSent(result.second)
                        }
                        EndpointStatus.FAILURE -> {
                            shouldContinue = false
                        }

                        // Cancels the whole sending coroutine, so no further passes run.
                        EndpointStatus.FAILURE_AND_STOP -> cancel()
                        else -> {}
                    }
                }
            }
        }
    }

    fun updateReturnToAppTimestamp(timestamp: Long, dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        CoroutineScopes.mainScope.launch(dispatcher){
            abNormalDataHandler.updateReturnToAppTimestamp(timestamp)
        }
    }
}
