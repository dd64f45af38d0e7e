/*
 * Coordinates MobileFuse SDK initialization per app key through shared maps of init state and
 * waiting listeners. Every caller that does not find its key already initialized is queued under
 * that key. Only a caller that finds the key idle or failed starts MobileFuse.init. The init
 * callback records the outcome and then drains and invokes every listener queued for that key. A
 * second routine walks a set of keys one after another and reports success if any of them
 * initialized.
 */
package com.google.ads.mediation.mobilefuse

import android.content.Context
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseSettings
import com.mobilefuse.sdk.SdkInitListener

/**
 * FAILED is handled like IDLE, so a later request for a failed key starts a fresh init.
 */
private enum class InitState {
    IDLE, INITIALIZING, INITIALIZED, FAILED
}

class MobileFuseHelper {
    companion object {
        const val PARAM_NAME_APP_KEY = "appKey"
        const val PARAM_NAME_PLACEMENT_ID = "placementId"
        const val PARAM_NAME_INITIALLY_MUTED = "initiallyMuted"

        /**
         * Both maps are keyed by app key and live in the companion, so every caller shares them.
         */
        private val sdkStates = mutableMapOf<String, InitState>()
        private val awaitingInitListeners = mutableMapOf<String, MutableList<(success: Boolean) -> Unit>>()

        private fun getInitState(appKey: String): InitState = sdkStates[appKey] ?: InitState.IDLE

        private fun setInitState(appKey: String, initState: InitState): InitState {
            sdkStates[appKey] = initState
            return initState
        }

        @JvmStatic
        fun initSdk(context: Context, appKey: String, completeAction: (success: Boolean) -> Unit) {
            val initState = getInitState(appKey)

            if (initState == InitState.INITIALIZED) {
                completeAction(true)
                return
            }

            // Subscribe current InitListener into Awaiting list
            if (awaitingInitListeners[appKey] == null) {
                awaitingInitListeners[appKey] = mutableListOf()
            }
            // The listener is queued before the in-progress check, so a caller arriving while
            // another init runs is still notified when that init finishes.
            awaitingInitListeners[appKey]?.add(completeAction)

            // If another Init ongoing, just wait and handle the request on callback
            if (initState !in listOf(InitState.IDLE, InitState.FAILED)) { return }

            // Init SDK
            setInitState(appKey, InitState.INITIALIZING)
            // The version reported here is the same string that adapterVersionInfo parses.
            MobileFuseSettings.setSdkAdapter("admob_custom", "1.9.0.0")
            MobileFuse.init(context, appKey, object : SdkInitListener {
                override fun onInitError() {
                    // The state is set before the listeners run. A listener that calls initSdk
                    // again therefore sees FAILED and retries, instead of waiting on a stale
                    // INITIALIZING.
                    setInitState(appKey, InitState.FAILED)
                    // Notify all awaiting listeners of the failure
                    synchronized(MobileFuseHelper) {
                        // The list is removed before iterating, so each queued listener runs once
                        // per outcome. Listeners added during this loop go into a new list.
                        awaitingInitListeners.remove(appKey)?.forEach { listener -> listener.invoke(false) } ?: return
                    }
                }

                override fun onInitSuccess() {
                    setInitState(appKey, InitState.INITIALIZED)
                    // Notify all awaiting listeners of the success
                    synchronized(MobileFuseHelper) {
                        awaitingInitListeners.remove(appKey)?.forEach { listener -> listener.invoke(true) } ?: return
                    }
                }
            })
        }

        /**
         * Try initialize SDK with each AppKey until either.
         * Success - if any AppKey init successfully
         * Fail - if all AppKey's inits fail.
         */
        fun initSdkWithMultipleAppKeys(context: Context, appKeys: Set<String>, completeAction: (success: Boolean) -> Unit) {
            // An empty set fails immediately without touching the SDK.
            if (appKeys.isEmpty()) { completeAction(false); return }

            var successfulAppId = false
            var triedAppKeys = 0
            val appKeysIterator = appKeys.iterator()

            // Runs after each key's init: it counts attempts, remembers any success, and starts
            // the next key. Every key is tried even after one succeeds. For keys {A, B}, A failing
            // then B succeeding ends with completeAction(true).
            fun appKeyCompleteAction(success: Boolean) {
                triedAppKeys++
                if (success) { successfulAppId = true }
                if ((triedAppKeys >= appKeys.size) || !appKeysIterator.hasNext()) { completeAction(successfulAppId); return }
                val appKey = appKeysIterator.next()
                // Keys that are already initialized call back synchronously, so the chain nests
                // one level deeper for each such key.
                initSdk(context, appKey, ::appKeyCompleteAction)
            }

            val appKey = appKeysIterator.next()
            initSdk(context, appKey, ::appKeyCompleteAction)
        }
    }
}
