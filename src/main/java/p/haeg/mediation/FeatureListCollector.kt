/*
 * Watches the list of finished feature names and, once it holds at least as many entries as the
 * manager has features, stops collection and posts ON_ALL_FEATURES_DONE.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

class FeatureListCollector(private val featureManager: FeatureManager, private val scope: CoroutineScope): FlowCollector<List<String?>> {
    override suspend fun emit(value: List<String?>) {
        val featureSize = featureManager.features?.size ?: return
        if (value.size >= featureSize) {
            scope.cancel()
            featureManager.getFeaturesParams()?.eventBus?.post(AdEvent.ON_ALL_FEATURES_DONE, true)
            featureManager.cancelJob()
        }
    }
}
