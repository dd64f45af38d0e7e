package com.garlano.ituner.media.service2.dependencies.reachability;

import androidx.annotation.NonNull;

import io.reactivex.functions.Consumer;

/**
 * Rx consumer that forwards each emitted value to the checker as a reachability result.
 */
public final class ReachabilityConsumer implements Consumer {
        public final ReachabilityChecker monitor;

        public ReachabilityConsumer(ReachabilityChecker monitor, @NonNull ReachabilityListener listener) {
            this.monitor = monitor;
        }

        @Override
        public final void accept(Object obj) {
            // The cast fails with ClassCastException if a non-Boolean value is emitted.
            ReachabilityChecker.notifyResult(monitor, null, (Boolean) obj);
        }
    }
