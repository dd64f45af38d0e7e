/*
 * Delays each Long item by timeoutSeconds, then re-emits it or emits nothing. The choice depends
 * on the time elapsed since startTimeNanos and on the controller's castInitialized flag.
 */
package com.garlano.coreprovider.cast

import io.reactivex.Flowable
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

internal class CastInitTimeout(
    private val timeoutSeconds: Long,
    private val controller: CastController,
    private val startTimeNanos: Long
) : (Flowable<Long>) -> Publisher<*> {

    override fun invoke(flowable: Flowable<Long>): Publisher<*> =
        flowable
            .delay(timeoutSeconds, TimeUnit.SECONDS)
            .flatMap { controller.retryOrFail(startTimeNanos, it) }

    private fun CastController.retryOrFail(startTimeNanos: Long, it: Any): Publisher<*> {
        val timePassed = System.nanoTime() - startTimeNanos
        // After 30 seconds from startTimeNanos this gives up and clears the flag.
        if (TimeUnit.NANOSECONDS.toSeconds(timePassed) >= 30) {
            timber.log.Timber.e("Failed to initialize cast context")
            castInitialized = false
            return Flowable.empty<Any>()
        }
        // An initialized controller gets an empty result with no item; only an uninitialized one
        // gets its item back.
        return if (castInitialized) Flowable.empty<Any>() else Flowable.just(it)
    }

}
