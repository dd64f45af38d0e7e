/*
 * Builds an ExoPlayer for the given context. Its load control comes from a four-value buffer
 * array, and optional adaptive settings drive the track selector and bandwidth meter. Before
 * building, it checks that the DASH and HLS modules agree with the core player version band by
 * probing each module for a marker member, and it reports any disagreement through
 * ExoPlayerVersionChecker. The same version number then picks between the older
 * SimpleExoPlayer.Builder path and ExoPlayer.Builder. The built player is wrapped together with
 * the version checker, so later code can branch on the same version data.
 */
package com.cyleren

import android.app.Application
import android.content.Context
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.DefaultAllocator
import java.util.Objects

class ExoPlayerFactory internal constructor(
    private val playerVersionChecker: ExoPlayerVersionChecker,
) {
    /**
     * buffer must hold at least four entries, or indexing throws. They are passed in order as the
     * minimum buffer, maximum buffer, buffer for playback and buffer for playback after rebuffer,
     * all in milliseconds. DefaultLoadControl.Builder validates how these relate and throws if
     * they are inconsistent.
     */
    internal fun createPlayer(
        context: Application,
        buffer: IntArray,
        adaptiveConfig: AdaptiveConfig?,
        networkGenerationChecker: NetworkGenerationChecker,
    ): SerializedValueWrapper {
        // The allocator trims on reset and hands out 65536-byte (64 KiB) segments.
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 65536))
            .setBufferDurationsMs(
                buffer[0],
                buffer[1],
                buffer[2],
                buffer[3],
            )

        // The bands below are tested from highest to lowest, so only the highest threshold the
        // version reaches runs its check. For example, 2018500 fails the 2019000 test and runs
        // only the 2018000 branch. Versions below 2013000 skip the check entirely.
        val playerVersionInt =
            ExoPlayerVersionChecker.getPlayerVersionInt()
        if (playerVersionInt >= 2019000) {
            // In every band, the checker's own DASH and HLS verdicts must each equal whether a
            // marker member exists in that module. If either pair differs, the mismatch is
            // reported, but player creation still continues.
            if (!(
                        playerVersionChecker.dashMatches() ==
                                DependencyChecker.hasMethod(
                                    "${ExoPlayerClass.EXOPLAYER_DASH.className()}\$Factory",
                                    "setCmcdConfigurationFactory",
                                ) &&
                                playerVersionChecker.hlsMatches() ==
                                DependencyChecker.hasMethod(
                                    "${ExoPlayerClass.EXOPLAYER_HLS_MEDIA_SOURCE.className()}\$Factory",
                                    "setTimestampAdjusterInitializationTimeoutMs",
                                )
                        )
            ) {
                ExoPlayerVersionChecker.reportMismatch()
                "Exoplayer dash: ${playerVersionChecker.getDashVersion()}"
                "Exoplayer hls: ${playerVersionChecker.getHlsVersion()}"
            }
        } else if (playerVersionInt >= 2018000) {
            if (!(
                        playerVersionChecker.dashMatches() ==
                                DependencyChecker.hasMethod(
                                    ExoPlayerClass.EXOPLAYER_DASH_MANIFEST_PARSER.className(),
                                    "parseDtsxChannelConfiguration",
                                ) &&
                                playerVersionChecker.hlsMatches() ==
                                DependencyChecker.classExists(ExoPlayerClass.EXOPLAYER_HLS_SAMPLE_STREAM_WRAPPER_CALLBACK.className())
                        )
            ) {
                ExoPlayerVersionChecker.reportMismatch()
                "Exoplayer dash: ${playerVersionChecker.getDashVersion()}"
                "Exoplayer hls: ${playerVersionChecker.getHlsVersion()}"
            }
        } else if (playerVersionInt >= 2017000) {
            if (!(
                        playerVersionChecker.dashMatches() ==
                                DependencyChecker.hasMethod(
                                    ExoPlayerClass.EXOPLAYER_DASH.className(),
                                    "updateLiveConfiguration",
                                ) &&
                                playerVersionChecker.hlsMatches() ==
                                DependencyChecker.hasMethod(
                                    ExoPlayerClass.EXOPLAYER_HLS_MEDIA_SOURCE.className(),
                                    "updateLiveConfiguration",
                                )
                        )
            ) {
                ExoPlayerVersionChecker.reportMismatch()
                "Exoplayer dash: ${playerVersionChecker.getDashVersion()}"
                "Exoplayer hls: ${playerVersionChecker.getHlsVersion()}"
            }
        } else if (playerVersionInt >= 2016000) {
            if (!(
                        playerVersionChecker.dashMatches() ==
                                DependencyChecker.hasDeclaredMethod(
                                    ExoPlayerClass.EXOPLAYER_DASH_MANIFEST_REPRESENTATION.className(),
                                    "essentialProperties",
                                ) &&
                                playerVersionChecker.hlsMatches() ==
                                DependencyChecker.hasDeclaredMethod(
                                    ExoPlayerClass.EXOPLAYER_HLS_MEDIA_SOURCE.className(),
                                    "localConfiguration",
                                )
                        )
            ) {
                ExoPlayerVersionChecker.reportMismatch()
                "Exoplayer dash: ${playerVersionChecker.getDashVersion()}"
                "Exoplayer hls: ${playerVersionChecker.getHlsVersion()}"
            }
        } else if (playerVersionInt >= 2015000) {
            if (!(
                        playerVersionChecker.dashMatches() ==
                                DependencyChecker.hasDeclaredMethod(
                                    ExoPlayerClass.EXOPLAYER_DASH.className(),
                                    "baseUrlExclusionList",
                                ) &&
                                playerVersionChecker.hlsMatches() ==
                                DependencyChecker.hasMethod(
                                    ExoPlayerClass.EXOPLAYER_HLS_CHUNK_SOURCE.className(),
                                    "obtainsChunksForPlaylist",
                                )
                        )
            ) {
                ExoPlayerVersionChecker.reportMismatch()
                "Exoplayer dash: ${playerVersionChecker.getDashVersion()}"
                "Exoplayer hls: ${playerVersionChecker.getHlsVersion()}"
            }
        } else if (playerVersionInt >= 2014000) {
            // In this band the DASH side is compared with
            // ExoPlayerVersionChecker.expectedDashMatch rather than with a reflective probe. Only
            // HLS is probed directly.
            if (!(
                        playerVersionChecker.dashMatches() ==
                                ExoPlayerVersionChecker.expectedDashMatch() &&
                                playerVersionChecker.hlsMatches() ==
                                DependencyChecker.hasMethod(
                                    ExoPlayerClass.EXOPLAYER_HLS_MEDIA_SOURCE.className(),
                                    "findClosestPrecedingIndependentPart",
                                )
                        )
            ) {
                ExoPlayerVersionChecker.reportMismatch()
                "Exoplayer dash: ${playerVersionChecker.getDashVersion()}"
                "Exoplayer hls: ${playerVersionChecker.getHlsVersion()}"
            }
        } else if (playerVersionInt >= 2013000) {
            if (!(
                        playerVersionChecker.dashMatches() ==
                                DependencyChecker.hasDeclaredMethod(
                                    ExoPlayerClass.EXOPLAYER_DASH.className(),
                                    "liveConfiguration",
                                ) &&
                                playerVersionChecker.hlsMatches() ==
                                DependencyChecker.hasDeclaredMethod(
                                    ExoPlayerClass.EXOPLAYER_HLS_MEDIA_SOURCE.className(),
                                    "elapsedRealTimeOffsetMs",
                                )
                        )
            ) {
                ExoPlayerVersionChecker.reportMismatch()
                "Exoplayer dash: ${playerVersionChecker.getDashVersion()}"
                "Exoplayer hls: ${playerVersionChecker.getHlsVersion()}"
            }
        }

        // The version decides which builder method finishes the load control. Versions below
        // 2017000 use createDefaultLoadControl and the rest use build, so the same configured
        // builder serves both API generations.
        val defaultLoadControl =
            if (ExoPlayerVersionChecker.getPlayerVersionInt() < 2017000) {
                loadControl.createDefaultLoadControl()
            } else {
                loadControl.build()
            }

        // The same checker instance is shared by the bandwidth meter factory and the returned
        // PlayerWrapper.
        val versionChecker = playerVersionChecker
        val createPlayerResult =
            if (ExoPlayerVersionChecker.getPlayerVersionInt() < 2018000) {
                Objects.toString(adaptiveConfig)
                val playerBuilder = SimpleExoPlayer.Builder(context)
                playerBuilder.setLoadControl(defaultLoadControl)
                // With a null adaptiveConfig the whole block is skipped, and the player keeps the
                // builder's default track selector and bandwidth meter.
                adaptiveConfig?.let { config ->
                    val adaptiveTrackSelectionFactory =
                        AdaptiveTrackSelection.Factory(
                            config.minDurationForIncreaseMs,
                            config.maxDurationForDecreaseMs,
                            config.minDurationToRetainMs,
                            config.bandwidthFraction,
                        )
                    try {
                        // The selector is created through the (Context, ExoTrackSelection.Factory)
                        // constructor by reflection. If that constructor is absent at runtime or
                        // throws, the exception is swallowed and the player keeps its default
                        // selector.
                        val defaultTrackSelector =
                            DefaultTrackSelector::class.java.getConstructor(
                                Context::class.java,
                                ExoTrackSelection.Factory::class.java
                            )
                                .newInstance(context, adaptiveTrackSelectionFactory)
                        // With parameter overrides the selector is left unset on this player version
                        if (!config.useParameters) {
                            playerBuilder.setTrackSelector(defaultTrackSelector)
                        } else {
                            defaultTrackSelector.buildUponParameters()
                        }
                    } catch (ignored: Exception) {
                    }

                    // This sits outside the try, so the custom bandwidth meter is installed even
                    // when the track selector could not be created.
                    val createBandwidth =
                        SdkNetworkTypeObserver.create(context, DeviceSdkChecker())
                    // The observer must receive the generation checker before it is handed to
                    // BandwidthMeterFactory, which builds the meter from it immediately.
                    createBandwidth.networkGenerationChecker = networkGenerationChecker
                    playerBuilder.setBandwidthMeter(
                        BandwidthMeterFactory(
                            context,
                            config,
                            versionChecker,
                            createBandwidth
                        )
                            .createBandwidthMeter(),
                        )
                }
                // build is called exactly once per builder, after every setter, because a player
                // builder cannot be reused once built.
                playerBuilder.build()
            } else {
                val playerBuilder = ExoPlayer.Builder(context)
                playerBuilder.setLoadControl(defaultLoadControl)
                adaptiveConfig?.let { config ->
                    val adaptiveTrackSelectionFactory =
                        AdaptiveTrackSelection.Factory(
                            config.minDurationForIncreaseMs,
                            config.maxDurationForDecreaseMs,
                            config.minDurationToRetainMs,
                            config.bandwidthFraction,
                        )
                    try {
                        val defaultTrackSelector =
                            DefaultTrackSelector::class.java.getConstructor(
                                Context::class.java,
                                ExoTrackSelection.Factory::class.java
                            )
                                .newInstance(context, adaptiveTrackSelectionFactory)
                        // When parameter overrides are requested, the current parameters are
                        // copied into a builder and adjusted. They are written back before the
                        // selector goes to the player builder, so the player starts with the
                        // overridden parameters.
                        if (config.useParameters) {
                            val parametersBuilder = defaultTrackSelector.parameters.buildUpon()
                            parametersBuilder.a0()
                            defaultTrackSelector.setParameters(parametersBuilder)
                        }
                        // On this path the selector is installed whether or not overrides were
                        // applied, unlike the older path.
                        playerBuilder.setTrackSelector(defaultTrackSelector)
                    } catch (ignored: Exception) {
                    }

                    val createBandwidth =
                        SdkNetworkTypeObserver.create(context, DeviceSdkChecker())
                    createBandwidth.networkGenerationChecker = networkGenerationChecker
                    playerBuilder.setBandwidthMeter(
                        BandwidthMeterFactory(
                            context,
                            config,
                            versionChecker,
                            createBandwidth
                        )
                            .createBandwidthMeter(),
                        )
                }
                playerBuilder.build()
            }

        // The player is returned inside PlayerWrapper and SerializedValueWrapper rather than as an
        // ExoPlayer, so callers get it together with the version checker.
        return SerializedValueWrapper(PlayerWrapper(createPlayerResult, versionChecker))
    }
}
