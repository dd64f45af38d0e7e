/*
 * Builds the bandwidth meter a player uses to estimate network throughput. It picks one of four
 * setups from the integer bandwidthMeterMode in AdaptiveConfig. Modes 1 and 2 configure
 * ExoPlayer's DefaultBandwidthMeter.Builder, mode 3 builds a NetworkBandwidthMeter from a map of
 * per-network-type starting estimates plus the SdkNetworkTypeObserver, and any other value keeps
 * library defaults. Every estimate and the sliding window weight come from the same
 * AdaptiveConfig, so changing one config value affects each mode that reads it.
 */
package com.cyleren

import android.app.Application
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Clock

class BandwidthMeterFactory(
    val context: Application,
    val adaptiveConfig: AdaptiveConfig,
    val exoPlayerVersionChecker: ExoPlayerVersionChecker,
    val sdkNetworkTypeObserver: SdkNetworkTypeObserver
) {

    /**
     * Read once at construction, so a later change to adaptiveConfig.bandwidthMeterMode does not
     * affect this factory; a value such as 0 or 4 reaches the else branch.
     */
    val playerMode = adaptiveConfig.bandwidthMeterMode

    /**
     * Each call builds a new meter and nothing is cached, so callers that need one shared estimate
     * must keep the returned instance.
     */
    fun createBandwidthMeter(): BandwidthMeter {
        return when (playerMode) {
            1 -> {
                val adaptiveBWMBuilder = DefaultBandwidthMeter.Builder(context)
                // Mode 1 uses one starting estimate for every network type, plus a custom sliding
                // window weight.
                adaptiveBWMBuilder.setInitialBitrateEstimate(adaptiveConfig.initialBitrateEstimate)
                adaptiveBWMBuilder.setSlidingWindowMaxWeight(adaptiveConfig.slidingWindowMaxWeight)
                adaptiveBWMBuilder.build()
            }
            2 -> {
                val adaptiveBWMBuilder = DefaultBandwidthMeter.Builder(context)
                adaptiveBWMBuilder.setInitialBitrateEstimate(adaptiveConfig.initialBitrateEstimate)
                adaptiveBWMBuilder.setSlidingWindowMaxWeight(adaptiveConfig.slidingWindowMaxWeight)
                // Per network type initial estimates
                adaptiveBWMBuilder.setInitialBitrateEstimate(0, adaptiveConfig.initialBitrateEstimate)
                adaptiveBWMBuilder.setInitialBitrateEstimate(1, adaptiveConfig.initialBitrateEstimate)
                adaptiveBWMBuilder.setInitialBitrateEstimate(6, adaptiveConfig.initialBitrateEstimate)
                adaptiveBWMBuilder.setInitialBitrateEstimate(7, adaptiveConfig.initialBitrateEstimate)
                adaptiveBWMBuilder.setInitialBitrateEstimate(8, adaptiveConfig.initialBitrateEstimate)
                // The integer keys are the library's network type codes, and a later call for the
                // same key replaces an earlier one. Keys 2 to 5, 9 and 10 therefore get the
                // specific config values, and keys 0, 1, 6, 7 and 8 keep the general estimate.
                adaptiveBWMBuilder.setInitialBitrateEstimate(2, adaptiveConfig.wifiBitrateEstimate)
                adaptiveBWMBuilder.setInitialBitrateEstimate(3, adaptiveConfig.bitrateEstimate2g)
                adaptiveBWMBuilder.setInitialBitrateEstimate(4, adaptiveConfig.bitrateEstimate3g)
                adaptiveBWMBuilder.setInitialBitrateEstimate(5, adaptiveConfig.bitrateEstimate4g)
                // The keys depend on the library version. Below 2014000, key 9 gets
                // bitrateEstimate5g; from 2014000 on, keys 9 and 10 get the separate Sa and Nsa
                // values.
                if (ExoPlayerVersionChecker.getVersionCode() < 2014000) {
                    adaptiveBWMBuilder.setInitialBitrateEstimate(9, adaptiveConfig.bitrateEstimate5g)
                } else {
                    adaptiveBWMBuilder.setInitialBitrateEstimate(9, adaptiveConfig.bitrateEstimate5gSa)
                    adaptiveBWMBuilder.setInitialBitrateEstimate(10, adaptiveConfig.bitrateEstimate5gNsa)
                }
                adaptiveBWMBuilder.build()
            }
            3 -> {
                // Mode 3 hands the application context, not the Application itself, to
                // NetworkBandwidthMeter.
                val appContext = context.applicationContext
                val initialBitRateEstimates = HashMap<Int, Long>()
                initialBitRateEstimates.keys.forEach { initialBitRateEstimates[it] = adaptiveConfig.initialBitrateEstimate }
                // Unlike mode 2, this map does not depend on the library version, and it adds key
                // 11 with extraNetworkTypeBitrateEstimate.
                initialBitRateEstimates[2] = adaptiveConfig.wifiBitrateEstimate
                initialBitRateEstimates[3] = adaptiveConfig.bitrateEstimate2g
                initialBitRateEstimates[4] = adaptiveConfig.bitrateEstimate3g
                initialBitRateEstimates[5] = adaptiveConfig.bitrateEstimate4g
                initialBitRateEstimates[9] = adaptiveConfig.bitrateEstimate5gSa
                initialBitRateEstimates[10] = adaptiveConfig.bitrateEstimate5gNsa
                initialBitRateEstimates[11] = adaptiveConfig.extraNetworkTypeBitrateEstimate
                // The arguments are positional: the estimate map, the window weight, the default
                // clock, a true flag whose meaning lies in NetworkBandwidthMeter, and the shared
                // SdkNetworkTypeObserver.
                NetworkBandwidthMeter(
                    appContext,
                    initialBitRateEstimates,
                    adaptiveConfig.slidingWindowMaxWeight,
                    Clock.DEFAULT,
                    true,
                    sdkNetworkTypeObserver
                )
            }
            else -> {
                // Any unrecognised mode gets a meter with all library defaults and ignores every
                // AdaptiveConfig value.
                val adaptiveBWMBuilder = DefaultBandwidthMeter.Builder(context)
                adaptiveBWMBuilder.build()
            }
        }
    }
}
