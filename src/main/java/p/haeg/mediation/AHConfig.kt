/*
 * Holds the shared blocklist and SDK configuration readers and an adapter registry, and starts
 * config loading. initialize parses the SDK config on the service dispatcher, then passes both
 * configs and the registry to synchronizeConfigs once that job completes, including when it fails
 * or is cancelled.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object AHConfig {

    val blockListWrapper = JsonConfigReader(BlockListConfig())
    /**
     * The as cast throws ClassCastException when this object is first initialized if baseConfig is
     * not a BlockListConfig.
     */
    val blockListConfig = blockListWrapper.baseConfig as BlockListConfig
    val sdkWrapper = JsonConfigReader(SDKConfig())
    val sdkConfig = sdkWrapper.baseConfig as SDKConfig

    val adapterRegistry = WrapperJsLoader()

    fun initialize(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: AhCallback
    ) {
        ScopeProvider.lazyScope.launch(
            serviceCoroutineDispatcher
        ) { sdkConfig.parseConfig(null) }.invokeOnCompletion {
            synchronizeConfigs(
                serviceCoroutineDispatcher,
                callbackCoroutineDispatcher,
                ahCallback,
                blockListConfig,
                sdkConfig, adapterRegistry
            )
        }
    }

}
