/*
 * RxJava consumer that bridges reachability emissions to a listener: each emitted value is cast to
 * Boolean and handed, with the stored checker and listener, to ReachabilityChecker.notifyResult.
 */
package com.garlano.ituner.media.service2.dependencies.reachability;

import androidx.annotation.NonNull;

import io.reactivex.functions.Consumer;

public final class ReachabilityConsumer implements Consumer {
        public final ReachabilityChecker monitor;
        private final ReachabilityListener listener;

        public ReachabilityConsumer(ReachabilityChecker monitor, @NonNull ReachabilityListener listener) {
            this.monitor = monitor;
            this.listener = listener;
        }

        @Override
        public final void accept(Object obj) {
            // A non-Boolean emission fails here with a ClassCastException.
            ReachabilityChecker.notifyResult(monitor, listener, (Boolean) obj);
        }
    }
