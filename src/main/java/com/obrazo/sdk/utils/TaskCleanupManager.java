/*
 * Stops any number of executors and cancels any number of futures in one call, skipping null
 * entries.
 */
package com.obrazo.sdk.utils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class TaskCleanupManager {

    public void shutdownServices(ScheduledExecutorService... services) {
        for (ScheduledExecutorService service : services) {
            // Null services and services that are already shut down are skipped. shutdownNow also
            // interrupts tasks that are still running.
            if (service != null && !service.isShutdown()) {
                service.shutdownNow();
            }
        }
    }

    public void cancelFutures(ScheduledFuture<?>... futures) {
        for (ScheduledFuture<?> future : futures) {
            if (future != null) {
                // Passing true interrupts the task if it is already running.
                future.cancel(true);
            }
        }
    }
}
